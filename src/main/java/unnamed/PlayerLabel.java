/*
 * Builds one display string from the colour code at idx in ChatScreen.colorCodes and the player
 * name.
 */
package unnamed;

final class PlayerLabel
{
  String text;

  public PlayerLabel(String playerName, int idx)
  {
    this.text = ("&" + ChatScreen.colorCodes[idx] + " &n" + playerName);
  }
}
