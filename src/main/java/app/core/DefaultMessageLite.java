/*
 * Message builder seeded with SettingsMessage.defaultInstance(); both constructors start from that
 * same default.
 */
package app.core;

public final class DefaultMessageLite extends MessageBuilder {
  public DefaultMessageLite() {
    super(SettingsMessage.defaultInstance());
  }

  public DefaultMessageLite(int marker) {
    super(SettingsMessage.defaultInstance());
  }
}
