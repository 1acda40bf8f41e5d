/*
 * Runs a mobile online strategy client: startApp builds the screens and starts a background
 * thread, and run polls the server stream, reads length-prefixed packets and dispatches on a
 * leading int opcode to update screens, lobby data and the game map. UI callbacks send the other
 * direction, writing an opcode and its fields into a PacketWriter and sending it on the shared
 * connection. The two threads share connection, input, state, ping, syncTurn and reconnectState.
 * Matches run in lockstep: sendStream sends the local orders for syncTurn, and an opcode 10 reply
 * for that same turn applies every player's orders, is acknowledged, and advances the turn. A
 * 13-second keepalive and a 25-second silence timeout run on the receive thread.
 */
package dune.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseScreen;
import unnamed.Building;
import unnamed.ChatScreen;
import unnamed.CombatUnit;
import unnamed.CreateGameScreen;
import unnamed.DataBuffer;
import unnamed.GameListScreen;
import unnamed.GameMenuScreen;
import unnamed.GameUtil;
import unnamed.MainMenuScreen;
import unnamed.PacketWriter;
import unnamed.ReadyMenu;
import unnamed.SceneHost;
import unnamed.ServerConnection;
import unnamed.WaitScreen;

public class DuneOnline extends MIDlet implements Runnable, CommandListener {


    /**
     * Values for state; the receive loop, exitFromChat and the timeout handling compare state
     * against these to choose screens and to decide between reconnecting and only reporting a lost
     * link.
     */
    public static final int LOGIN = 0;
    public static final int GAME_LIST = 1;
    public static final int GAME_ITEM = 2;
    public static final int GAME = 3;
    public static final int NONE = 0;
    public static final int WAIT_ANIM = 1;
    public static final int WAIT_ANSWER = 2;

    /**
     * Volatile because other classes set it through setInput and the reconnect path in run
     * replaces it, while run reads it; set to null after a read failure so run stops reading the
     * broken stream.
     */
    private volatile DataInputStream input;
    private Thread thread;
    private Display display;
    /**
     * Created in startApp with this instance; receives turn commands, status labels and the view
     * built in enterMap.
     */
    private GameMap gameMap;
    private SceneHost menuCanvas;
    private MainMenuScreen mainMenu = new MainMenuScreen();
    private GameListScreen gameListScreen = new GameListScreen();
    private WaitScreen statusScreen = new WaitScreen();
    private GameMenuScreen gameMenuScreen = new GameMenuScreen();
    private CreateGameScreen createGameScreen = new CreateGameScreen();
    private ReadyMenu readyMenu = new ReadyMenu();


    private BaseScreen baseScreen = new BaseScreen();
    /**
     * Created in startApp after the font is loaded, not at field initialization like the other
     * screens.
     */
    private ChatScreen chatScreen;

    /**
     * Null until set through setConnection; while null, run skips all network work and only
     * sleeps, and the send methods assume it is set.
     */
    private volatile ServerConnection connection;

    private Form loginForm = new Form("");
    private TextField loginField = new TextField("Логин", "", 100, TextField.ANY);
    private TextField passwordField = new TextField("Пароль", "", 100, TextField.ANY);
    private Command loginCommand = new Command("Вход", Command.OK, 1);
    private Command sendCommand = new Command("Отправить", Command.OK, 1);

    /**
     * Chat input limited to 100 characters; its single send command is handled in commandAction.
     */
    private TextBox chatBox = new TextBox("Чат", "", 100, TextField.ANY);
    /**
     * Set to true by enter and false by register; commandAction reads it to send opcode 1 (login)
     * or opcode 10 (registration) with the same login and password fields.
     */
    private boolean isLoginMode;
    /**
     * Chooses what the silence timeout does in a match: 0 after a turn is applied (no reconnect),
     * 1 after opcode 14 arrives (reconnect with opcode 15), 2 after sendStream (reconnect with
     * opcode 12 and resend lastCommands).
     */
    public int reconnectState = 0;
    public int state;
    /**
     * Time the last packet arrived, not a round trip; run compares it with the clock to detect 25
     * seconds of silence. Setting it to 0 makes the next check see the timeout as expired at once.
     */
    public volatile long ping;
    /**
     * Starts at 0, so the first keepalive goes out on the first loop pass after login.
     */
    public long lastPingSent;
    /**
     * Lockstep turn counter: reset to 0 in enterMap, sent with each opcode 7, compared with the
     * turn in each opcode 10, and incremented only when a matching turn is applied.
     */
    private int syncTurn;

    /**
     * The last opcode 7 packet, kept so the reconnect path with reconnectState 2 can send this
     * turn's orders again.
     */
    public PacketWriter lastCommands;
    /**
     * Sent right after opcode 13 on each reconnect; opcode 12 from the server puts up the
     * outdated-version message.
     */
    public static final int VERSION = 100;
    public static final Object sync = new Object();
    /**
     * Null means not logged in. Set when the login form is submitted, before the server answers,
     * and cleared by opcode 1; keepalives and the timeout only run while it is non-null.
     */
    public String gameLogin;


    public void startApp() {
        // A second startApp call, such as after a pause, returns here, so the thread and screens
        // are only built once.
        if (thread != null) {
            return;
        }
        try {
            // Screens are built before the thread starts; run only touches the network once a
            // connection is set elsewhere, so the loop idles until then.
            this.gameMap = new GameMap(this);
            this.menuCanvas = new SceneHost(this);
            display = Display.getDisplay(this);
            System.out.println("1");
            // Any exception from here on jumps to the catch, leaving later steps undone; a failed
            // font load, for example, means the thread is never started.
            Resources.loadFont();
            System.out.println("2");
            this.chatScreen = new ChatScreen();
            System.out.println("3");
            thread = new Thread(this);
            this.thread.start();
            System.out.println("4");
            this.setDisplay(mainMenu);
            System.out.println("5");
            chatBox.setCommandListener(this);
            chatBox.addCommand(sendCommand);
            System.out.println("6");
            loginForm.setCommandListener(this);
            loginForm.append(loginField);
            System.out.println("7");
            loginForm.append(passwordField);
            loginForm.addCommand(loginCommand);
            System.out.println("8");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes Object because callers pass both lcdui Displayables (the login form, chat box) and the
     * game's own screen objects. Each call starts a new DisplaySwitchThread with the target, and
     * errors in creating or starting it are printed and swallowed.
     */
    public void setDisplay(Object displayable) {
        try {
            new DisplaySwitchThread(this, displayable).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    /**
     * If connected, sends a bare opcode 0 to the server; a send failure is printed and ignored, so
     * exit still proceeds.
     */
    public void destroyApp(boolean unconditional) {
        if (connection != null) {
            PacketWriter packet = new PacketWriter();
            try {
                packet.writeInt(0);
                connection.send(packet);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The mode flag is set before the check thread starts, so that a login form shown later sends
     * opcode 1.
     */
    public void enter() {
        try {
            isLoginMode = true;
            setDisplay(statusScreen);
            statusScreen.setMessage("Соединение...");
            new VersionCheckRetryThread(this).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as enter but with isLoginMode false and VersionCheckThread, so the login form
     * later sends opcode 10.
     */
    public void register() {
        isLoginMode = false;
        setDisplay(statusScreen);
        statusScreen.setMessage("Соединение...");
        new VersionCheckThread(this).start();
    }

    public void enterMsg() {
        setDisplay(chatBox);
    }

    /**
     * destroyApp runs first so the opcode 0 packet is sent before the MIDlet reports itself
     * destroyed.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void gameMenu() {
        setDisplay(gameMenuScreen);
    }

    /**
     * Dispatches on which displayable fired, not on the command, since the login form and chat box
     * each carry one command. A login or registration packet is the opcode, then the login string,
     * then the password string.
     */
    public void commandAction(Command c, Displayable d) {
        if (d == loginForm) {
            if (isLoginMode) {
                try {
                    PacketWriter packet = new PacketWriter();
                    packet.writeInt(1);
                    packet.writeString(loginField.getString());
                    // Stored before the server answers; opcode 1 clears it again, and until then
                    // keepalives are sent.
                    gameLogin = loginField.getString();
                    packet.writeString(passwordField.getString());
                    connection.send(packet);
                    statusScreen.setMessage("Входим...");
                    setDisplay(statusScreen);
                } catch (IOException ex) {
                    statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
                    setDisplay(statusScreen);
                    ex.printStackTrace();
                }
            } else {
                try {
                    PacketWriter packet = new PacketWriter();
                    packet.writeInt(10);
                    packet.writeString(loginField.getString());
                    gameLogin = loginField.getString();
                    packet.writeString(passwordField.getString());
                    connection.send(packet);
                    statusScreen.setMessage("Регистрируем...");
                    setDisplay(statusScreen);
                } catch (IOException ex) {
                    statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
                    setDisplay(statusScreen);
                    ex.printStackTrace();
                }
            }
        }
        // Empty chat text is ignored and the chat box stays open.
        if (d == chatBox && chatBox.getString().length() != 0) {

            try {
                PacketWriter packet = new PacketWriter();
                packet.writeInt(2);
                packet.writeString(this.chatBox.getString());
                // In a match the message is tagged with the local player's id; outside a match it
                // is tagged 5. The same tag colors the local echo.
                int house = state == GAME ? gameMap.localPlayer.getId() : 5;
                packet.writeInt(house);
                connection.send(packet);
                // Echoes the text locally with a prefix instead of waiting for the server to
                // return it.
                chatScreen.addMessage(ChatScreen.createMessage("Вы:" + this.chatBox.getString(), house), 0);
                this.chatBox.setString("");
                setDisplay(chatScreen);
            } catch (IOException ex) {
                statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
                setDisplay(statusScreen);
                ex.printStackTrace();
            }
        }
    }

    public void sendMessage(String pack) {

    }

    /**
     * Zeroing ping makes the next loop pass see more than 25000 ms of silence, since now minus 0
     * always exceeds it, so the timeout branch runs if logged in.
     */
    public void forceReconnect() {
        ping = 0;
        System.out.println("Rc");
    }

    /**
     * The endless receive loop: read at most one packet per pass, then the keepalive and timeout
     * checks, then a 1 ms sleep.
     */
    public void run() {
        ping = System.currentTimeMillis();
        while (true) {
            if (connection != null) {
                try {
                    // The available() check keeps the loop from blocking when nothing has arrived,
                    // so the keepalive and timeout checks keep running; once a length is read, the
                    // byte reads wait for the whole body.
                    if (input != null && input.available() > 0) {
                        // Each packet is an int length followed by that many bytes; the whole body
                        // is copied into a buffer before parsing.
                        DataBuffer dataBuffer = new DataBuffer(input.readInt());
                        for (int i = 0; i < dataBuffer.getCapacity(); i++) {
                            dataBuffer.writeByte(input.readByte());
                        }
                        System.out.println("Received");
                        // The buffer is switched over from filling to reading before any field is
                        // read.
                        dataBuffer.prepareRead();
                        // Every packet of any opcode refreshes ping, so the timeout measures
                        // silence rather than a missing reply.
                        ping = System.currentTimeMillis();
                        // Opcodes with no case fall through silently; their body was already
                        // consumed, so the next packet still starts at its length.
                        switch (dataBuffer.readInt()) {
                            case 0:
                                System.out.println("Login ok");
                                statusScreen.setMessage("Загрузка списка...");
                                // The screen stays on the status message until an opcode 4 list
                                // arrives and is shown because state is now GAME_LIST.
                                state = GAME_LIST;
                                break;
                            case 1:
                                statusScreen.setMessage("Ошибка входа...");
                                // Clearing gameLogin stops keepalives and the timeout until the
                                // next submit.
                                state = LOGIN;
                                gameLogin = null;
                                loginForm.setTitle("Ошибка входа...");
                                setDisplay(loginForm);
                                break;
                            case 2:
                                statusScreen.setMessage("Зарегистрировались...");
                                setDisplay(statusScreen);
                                break;
                            case 3:
                                statusScreen.setMessage("Ошибка регистрации");
                                setDisplay(statusScreen);
                                break;
                            // Game list layout: active games, max games, count, then per game its
                            // id, name, online players and max players. Each entry becomes a row
                            // like "Arena|2/4".
                            case 4: {
                                synchronized (gameListScreen.games) {
                                    int activeGames = dataBuffer.readInt();
                                    int maxGames = dataBuffer.readInt();
                                    String[] games = new String[dataBuffer.readInt()];
                                    int gameIds[] = new int[games.length];
                                    for (int i = 0; i < games.length; i++) {
                                        gameIds[i] = dataBuffer.readInt();
                                        String name = dataBuffer.readString();
                                        int onlinePlayers = dataBuffer.readInt();
                                        int maxPlayers = dataBuffer.readInt();
                                        games[i] = name + "|" + onlinePlayers + "/" + maxPlayers;
                                    }
                                    // Parsed always, but applied and shown only while in the list;
                                    // in a lobby or match a late list is dropped.
                                    if (state == GAME_LIST) {
                                        this.gameListScreen.gameIds = gameIds;
                                        this.gameListScreen.games = games;
                                        this.gameListScreen.maxGames = maxGames;
                                        this.gameListScreen.activeGames = activeGames;
                                        setDisplay(gameListScreen);
                                    }
                                }
                                break;
                            }
                            // Match start layout: map id, unit count, local house, then per unit
                            // an id, house, x and y; enterMap gets positions, houses and the local
                            // house.
                            case 6: {
                                int mapId = dataBuffer.readInt();
                                int units = dataBuffer.readInt();
                                int player = dataBuffer.readInt();
                                int[] positionX = new int[units];
                                int[] positionY = new int[units];
                                int[] houseUnits = new int[units];
                                int[] ids = new int[units];
                                for (int i = 0; i < ids.length; i++) {
                                    ids[i] = dataBuffer.readInt();
                                    houseUnits[i] = dataBuffer.readInt();
                                    positionX[i] = dataBuffer.readInt();
                                    positionY[i] = dataBuffer.readInt();
                                }
                                enterMap(positionX, positionY, mapId, houseUnits, player);

                                break;
                            }
                            case 7: {
                                int houseId = dataBuffer.readInt();
                                String msg = dataBuffer.readString();
                                chatScreen.addMessage(ChatScreen.createMessage(msg, houseId), 0);
                                // The hint flag stays on until exitFromChat clears it.
                                gameMap.showHint = true;
                                break;
                            }
                            case 8: {
                                // The server sends maximum before online, the reverse of the game
                                // list's order.
                                int maxPlayers = dataBuffer.readInt();
                                int onlinePlayers = dataBuffer.readInt();
                                this.gameListScreen.onlinePlayers = onlinePlayers;
                                this.gameListScreen.maxPlayers = maxPlayers;
                                break;
                            }
                            // Ready-room layout: map id, player count, then per player a name,
                            // house, team and alive flag; the map id also indexes the title shown.
                            case 9: {

                                int mapId = dataBuffer.readInt();
                                String[] players = new String[dataBuffer.readInt()];
                                int[] houses = new int[players.length];
                                boolean[] alive = new boolean[houses.length];
                                int[] teams = new int[players.length];
                                for (int i = 0; i < players.length; i++) {
                                    players[i] = dataBuffer.readString();
                                    houses[i] = dataBuffer.readInt();
                                    teams[i] = dataBuffer.readInt();
                                    alive[i] = dataBuffer.readBoolean();
                                }
                                readyMenu.setItems(players, houses, teams, alive, Resources.mapTitles[mapId]);
                                // When the ready menu is already showing it is only repainted, not
                                // switched to again.
                                if (menuCanvas.getScreen() != this.readyMenu) {
                                    setDisplay(readyMenu);
                                } else {
                                    menuCanvas.repaint();
                                }
                                break;
                            }
                            // Turn result. Commands are cleared and the status label is set before
                            // the turn check, so they change even when the turn is skipped.
                            case 10: {
                                gameMap.clearCommands();
                                gameMap.statusText = gameMap.statusLabels[3];
                                int turn = dataBuffer.readInt();
                                // Only the expected turn is applied: with syncTurn 3, a packet for
                                // turn 2 or 4 is read up to here and ignored.
                                if (syncTurn == turn) {
                                    // Layout: player count, then per player a command count,
                                    // player index and that many commands, each a code followed by
                                    // arguments fixed by the code.
                                    int size = dataBuffer.readInt();
                                    for (int i = 0; i < size; i++) {
                                        int commandCount = dataBuffer.readInt();
                                        int playerIndex = dataBuffer.readInt();
                                        for (int j = 0; j < commandCount; j++) {
                                            int command = dataBuffer.readInt();
                                            // Codes 0 and 6 move with false or true as the third
                                            // argument, 4 forces a move, 1 stops, 2 places a
                                            // building for playerIndex, and 3 starts production;
                                            // an unlisted code reads no arguments.
                                            switch (command) {
                                                case 4: {
                                                    int objectId = dataBuffer.readInt();
                                                    int x = dataBuffer.readInt();
                                                    int y = dataBuffer.readInt();
                                                    CombatUnit unit = (CombatUnit) gameMap.world.getObject(objectId);
                                                    unit.forceMoveTo(x, y);
                                                    break;
                                                }
                                                case 2: {
                                                    int buildingType = dataBuffer.readInt();
                                                    int x = dataBuffer.readInt();
                                                    int y = dataBuffer.readInt();
                                                    gameMap.world.createObject(x, y, buildingType, playerIndex);
                                                    break;
                                                }
                                                case 3: {
                                                    int objectId = dataBuffer.readInt();
                                                    int unitType = dataBuffer.readInt();
                                                    Building building = (Building) gameMap.world.getObject(objectId);
                                                    building.startProduction(unitType);
                                                    break;
                                                }
                                                case 1: {
                                                    int objectId = dataBuffer.readInt();
                                                    CombatUnit unit = (CombatUnit) gameMap.world.getObject(objectId);
                                                    unit.stop();
                                                    break;
                                                }
                                                case 0: {
                                                    int objectId = dataBuffer.readInt();
                                                    int x = dataBuffer.readInt();
                                                    int y = dataBuffer.readInt();
                                                    CombatUnit unit = (CombatUnit) gameMap.world.getObject(objectId);
                                                    unit.moveTo(x, y, false);
                                                    break;
                                                }
                                                case 6: {
                                                    int objectId = dataBuffer.readInt();
                                                    int x = dataBuffer.readInt();
                                                    int y = dataBuffer.readInt();
                                                    CombatUnit unit = (CombatUnit) gameMap.world.getObject(objectId);
                                                    unit.moveTo(x, y, true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // The turn is now applied, so a silence timeout no longer
                                    // reconnects until the next sendStream or opcode 14.
                                    reconnectState = 0;
                                    // Opcode 14 acknowledges the applied turn.
                                    PacketWriter packet = new PacketWriter();
                                    packet.writeInt(14);
                                    connection.send(packet);
                                    System.gc();
                                    // Incremented only here, so the next opcode 7 and opcode 10
                                    // refer to the following turn.
                                    syncTurn++;
                                    // Reports free memory in kilobytes: 524288 bytes shows as 512.
                                    chatScreen.addMessage(ChatScreen.createMessage("Анимация принята. Свободно памяти" + (GameUtil.freeMemory() / 1024) + " кбайт", 6), 0);
                                    // The order matters for GameMap: the timer and animation state
                                    // are set before the step count, all after the turn has been
                                    // applied.
                                    gameMap.turnTimer = 30;
                                    gameMap.state = GameMap.STATE_ANIMATE;
                                    gameMap.statusText = gameMap.statusLabels[0];
                                    gameMap.animationSteps = 200;
                                    break;
                                }
                                break;
                            }
                            case 13: {
                                // Only these answers and a refused login bring back the login form when not logged in
                                if (this.gameLogin == null) {
                                    setDisplay(loginForm);
                                }
                                break;
                            }
                            case 12: {
                                // When not logged in, the login form switch below is started right
                                // after this one, so the message is replaced.
                                statusScreen.setMessage("Устаревшая версия");
                                setDisplay(statusScreen);
                                if (this.gameLogin == null) {
                                    setDisplay(loginForm);
                                }
                                break;
                            }
                            case 14:
                                // The server acknowledged the sent orders; from here a timeout
                                // reconnects with opcode 15 instead of resending them.
                                gameMap.statusText = gameMap.statusLabels[4];
                                reconnectState = 1;
                                break;
                        }
                    }
                    // Keepalive: opcode 11 at most every 13000 ms, and only once logged in.
                    if (System.currentTimeMillis() - lastPingSent >= 13000) {
                        if (gameLogin != null) {
                            lastPingSent = System.currentTimeMillis();
                            PacketWriter packet = new PacketWriter();
                            packet.writeInt(11);
                            connection.send(packet);
                        }
                    }
                    // More than 25000 ms without any packet. In a match the action depends on
                    // reconnectState; with state 0 nothing is sent and ping is not reset, so the
                    // check repeats each pass.
                    if (System.currentTimeMillis() - ping > 25000) {
                        if (gameLogin != null) {
                            if (state == GAME) {
                                if (reconnectState == 1) {
                                    PacketWriter packet = new PacketWriter();
                                    gameMap.statusText = gameMap.statusLabels[5];
                                    // A reconnect always opens a fresh connection, sends opcode 13
                                    // with VERSION first, then swaps in the new input before
                                    // identifying the player.
                                    this.connection = new ServerConnection();
                                    PacketWriter pw = new PacketWriter();
                                    pw.writeInt(13);
                                    pw.writeInt(VERSION);
                                    this.connection.send(pw);
                                    this.input = connection.getInput();
                                    // Opcode 15 with the login rejoins after the server
                                    // acknowledged this turn's orders.
                                    packet.writeInt(15);
                                    packet.writeString(gameLogin);
                                    connection.send(packet);
                                    ping = System.currentTimeMillis();
                                }
                                if (reconnectState == 2) {
                                    PacketWriter packet = new PacketWriter();
                                    gameMap.statusText = gameMap.statusLabels[5];
                                    System.out.println("Reconnect");
                                    this.connection = new ServerConnection();
                                    PacketWriter pw = new PacketWriter();
                                    pw.writeInt(13);
                                    pw.writeInt(VERSION);
                                    this.connection.send(pw);
                                    this.input = connection.getInput();
                                    // Opcode 12 with the login rejoins while orders are
                                    // unacknowledged; lastCommands is then sent again so the
                                    // server gets this turn's orders.
                                    packet.writeInt(12);
                                    packet.writeString(gameLogin);
                                    connection.send(packet);

                                    connection.send(lastCommands);
                                    ping = System.currentTimeMillis();
                                }
                            } else {
                                // Outside a match the link is only reported; ping is reset so the
                                // message repeats at most every 25 seconds rather than on every
                                // pass.
                                statusScreen.setMessage("Соединение с сервером потеряно: нет ответа");
                                setDisplay(statusScreen);
                                ping = System.currentTimeMillis();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // The failed stream is read no more; in a match the ping timeout reconnects.
                    input = null;
                    // In a match the status screen is not shown so the map stays up while the
                    // timeout path recovers.
                    if (state != GAME) {
                        statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
                        setDisplay(statusScreen);
                    }
                    ex.printStackTrace();
                }
            }
            try {
                // The 1 ms sleep keeps the loop from spinning at full speed while idle.
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void seeChat() {
        setDisplay(chatScreen);
    }

    /**
     * Returns to the screen matching state; in LOGIN state none of these match and the chat screen
     * stays.
     */
    public void exitFromChat() {
        if (state == GAME) {
            gameMap.showHint = false;
            setDisplay(gameMap);
        }
        if (state == GAME_ITEM) {
            setDisplay(readyMenu);
        }
        if (state == GAME_LIST) {
            setDisplay(gameListScreen);
        }


    }

    /**
     * Called from opcode 6 on the receive thread. syncTurn is reset so the first turn result
     * accepted must be turn 0.
     */
    private void enterMap(int[] positionX, int[] positionY, int mapId, int[] houseUnits, int activeHouse) {
        state = GAME;
        syncTurn = 0;
        // The map file is chosen by indexing Resources.mapFileNames with the server's map id.
        gameMap.loadLevel("/data/maps/" + Resources.mapFileNames[mapId], houseUnits);
        gameMap.localPlayer = gameMap.world.getPlayer(activeHouse);
        MapView view = new MapView(gameMap.screenWidth, gameMap.screenHeight, gameMap.world.getGrid().width, gameMap.world.getGrid().height, gameMap.localPlayer);
        for (int i = 0; i < positionX.length; i++) {
            // Each start unit is type 0 and owned by the player at the same index i as its
            // position.
            CombatUnit unit = new CombatUnit(0, gameMap.world.getPlayer(i));
            unit.setTile(positionX[i], positionY[i]);
            gameMap.world.addObject(unit);
            gameMap.handle(unit, 0);
            // With several local units, the last one in the list sets the view.
            if (unit.getOwner() == gameMap.localPlayer) {
                // Center the view on the local player's unit
                view.cursorCol = unit.getCell().getX();
                view.cursorRow = unit.getCell().getY();
                // For a 240-pixel-wide view, 240 / 48 = 5, so scrolling starts 5 tiles left of the
                // cursor and pixelX is 5 * 24 = 120, half the width; clampScroll runs after these
                // raw values are set.
                view.scrollCol = view.cursorCol - (view.viewWidth / 48);
                view.scrollRow = view.cursorRow - (view.viewHeight / 48);
                view.pixelX = (view.viewWidth / 48) * 24;
                view.pixelY = (view.viewHeight / 48) * 24;
                view.clampScroll();
            }
        }
        // The view is attached only after all units are placed, just before the map is shown.
        gameMap.cursor = view;
        setDisplay(gameMap);
    }

    public void selectGame(int id) {
        // Only the upper bound is checked; an index past the list is ignored.
        if (id > gameListScreen.gameIds.length - 1) {
            return;
        }
        // Opcode 3 carries the server game id at that list position, not the list index.
        PacketWriter pw = new PacketWriter();
        pw.writeInt(3);
        pw.writeInt(gameListScreen.gameIds[id]);
        try {
            connection.send(pw);
            statusScreen.setMessage("Входим в игру...");
        } catch (IOException ex) {
            statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
            setDisplay(statusScreen);
            ex.printStackTrace();
        }
        setDisplay(statusScreen);
    }

    public void createGame() {
        try {
            this.setDisplay(createGameScreen);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opcode 4 with map id and player limit; the status screen is shown whether or not the send
     * succeeds.
     */
    public void createGame(int mapId, int maxPlayers) {
        PacketWriter pw = new PacketWriter();
        pw.writeInt(4);
        pw.writeInt(mapId);
        pw.writeInt(maxPlayers);
        try {
            connection.send(pw);
            statusScreen.setMessage("Создание игры...");
        } catch (IOException ex) {
            statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
            setDisplay(statusScreen);
            ex.printStackTrace();
        }
        setDisplay(statusScreen);
    }

    /**
     * state returns to GAME_LIST only when the send succeeds, which lets later opcode 4 lists be
     * shown again.
     */
    public void exitFromGameItem() {
        PacketWriter packetWriter = new PacketWriter();
        packetWriter.writeInt(5);
        try {
            connection.send(packetWriter);
            statusScreen.setMessage("Выходим из игры...");
            setDisplay(statusScreen);
            state = GAME_LIST;
        } catch (IOException ex) {
            statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
            setDisplay(statusScreen);
            ex.printStackTrace();
        }
    }

    public void seeBase(Building b) {
        baseScreen.loadItems(b);
        setDisplay(baseScreen);
    }

    /**
     * Checks credits without spending them: with 300 credits and a cost of 500, 300 - 500 = -200
     * returns to the map unchanged; otherwise the map enters build mode with the chosen type.
     */
    public void buildBase(int i) {
        if (gameMap.localPlayer.getCredits() - Building.costs[i] < 0) {
            setDisplay(gameMap);
            return;
        }
        gameMap.pendingBuildType = i;

        gameMap.cursor.setState(MapView.STATE_BUILD);
        setDisplay(gameMap);
    }

    /**
     * Sends a bare opcode 6; the ready list shown comes only from opcode 9 packets, not from this
     * call.
     */
    public void readyOrNotReady() {
        PacketWriter packetWriter = new PacketWriter();
        packetWriter.writeInt(6);
        try {
            connection.send(packetWriter);
        } catch (IOException ex) {
            statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
            setDisplay(statusScreen);
            ex.printStackTrace();
        }
    }

    /**
     * Layout: opcode 7, current syncTurn, command count, then the player's raw command bytes.
     * reconnectState 2 and lastCommands are set before sending so a timeout resends these orders.
     */
    final void sendStream(ByteArrayOutputStream playerStream, int commandCount) {
        reconnectState = 2;
        PacketWriter packet = new PacketWriter();
        packet.writeInt(7);
        packet.writeInt(syncTurn);
        packet.writeInt(commandCount);
        packet.writeBytes(playerStream.toByteArray());
        lastCommands = packet;
        gameMap.statusText = gameMap.statusLabels[2];
        try {
            connection.send(packet);
        } catch (IOException ex) {
            statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
            setDisplay(statusScreen);
            ex.printStackTrace();
        }
        // Set after the send whether or not it failed.
        gameMap.statusText = gameMap.statusLabels[4];
    }

    /**
     * Opcode 9 with the chosen index; the result shows through later opcode 9 ready-room packets.
     */
    public void switchAlly(int i) {
        PacketWriter packetWriter = new PacketWriter();
        packetWriter.writeInt(9);
        packetWriter.writeInt(i);
        try {
            connection.send(packetWriter);
        } catch (IOException ex) {
            statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
            setDisplay(statusScreen);
            ex.printStackTrace();
        }
    }

    /**
     * Same as switchAlly but with opcode 8.
     */
    public void switchHouse(int i) {
        PacketWriter packetWriter = new PacketWriter();
        packetWriter.writeInt(8);
        packetWriter.writeInt(i);
        try {
            connection.send(packetWriter);
        } catch (IOException ex) {
            statusScreen.setMessage("Соединение с сервером потеряно:" + ex);
            setDisplay(statusScreen);
            ex.printStackTrace();
        }
    }

    /**
     * These package-private static accessors expose private fields to other classes in dune.ui.
     */
    static Display getDisplay(DuneOnline game) {
        return game.display;
    }

    static SceneHost getMenuCanvas(DuneOnline game) {
        return game.menuCanvas;
    }

    static ServerConnection getConnection(DuneOnline game) {
        return game.connection;
    }

    /**
     * In this class connection is otherwise only replaced inside run's reconnect path, which needs
     * a non-null connection, so this is how the first connection is set.
     */
    static void setConnection(DuneOnline game, ServerConnection connection) {
        game.connection = connection;
    }

    /**
     * Sets the stream run reads from; until it is non-null, run sends keepalives but reads
     * nothing.
     */
    static void setInput(DuneOnline game, DataInputStream input) {
        game.input = input;
    }

    static WaitScreen getStatusScreen(DuneOnline game) {
        return game.statusScreen;
    }

    public void backToMap() {
        setDisplay(gameMap);
    }

    /**
     * The order goes through gameMap.sendOrder, and the map is shown again right after.
     */
    public void produce(int unitType, Building building) {
        gameMap.sendOrder(unitType, building);
        setDisplay(gameMap);
    }
}
