/*
 * Writes a SettingsMessage holding the constructor's enabled flag and level into the settings of
 * the ConfigMessage being built. Before each mutation, a builder whose isBuilt is set runs
 * copyOnWrite and clears the flag.
 */
package app.core;

public final class ProtoFlagWriter implements ProtoWriter {
   public final boolean enabled;
   public final int level;

   public ProtoFlagWriter(int level, boolean enabled) {
      super();
      this.enabled = enabled;
      this.level = level;
   }

   @Override
   public final void writeTo(MessageBuilder builder) {
      boolean enabled = this.enabled;
      int level = this.level;
      int baseLevel = ProtoConstants.BASE_LEVEL;
      BuilderBase settingsBuilder = SettingsMessage.newBuilder();
      // enabled is written only when it differs from the value on the new builder's instance,
      // while level is always written.
      if (((SettingsMessage) settingsBuilder.instance).getEnabled() != enabled) {
         if (settingsBuilder.isBuilt) {
            settingsBuilder.copyOnWrite();
            settingsBuilder.isBuilt = false;
         }
         SettingsMessage.setEnabled((SettingsMessage) settingsBuilder.instance, enabled);
      }
      if (settingsBuilder.isBuilt) {
         settingsBuilder.copyOnWrite();
         settingsBuilder.isBuilt = false;
      }
      SettingsMessage.setLevel((SettingsMessage) settingsBuilder.instance, level);
      SettingsMessage settings = (SettingsMessage) settingsBuilder.build();
      if (builder.isBuilt) {
         builder.copyOnWrite();
         builder.isBuilt = false;
      }
      ConfigMessage.setSettings((ConfigMessage) builder.instance, settings);
   }
}
