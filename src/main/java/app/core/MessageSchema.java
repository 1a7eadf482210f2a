/*
 * Schema hooks for messages that carry extensions. hasExtensions is true exactly when the default
 * instance is an ExtensibleMessage, and newReader finds the extension entry for a field number by
 * asking the ExtensionLookup with that default instance.
 */
package app.core;

public final class MessageSchema extends SchemaBase {
   @Override
   public final ExtensionFields unknownFieldsOf(Object message) {
      ExtensibleMessage protoMessage = (ExtensibleMessage)message;
      ExtensionFields unknownFields = protoMessage.extensions;
      throw null;
   }

   @Override
   public final ExtensionFields extensionsOf(Object message) {
      ExtensibleMessage protoMessage = (ExtensibleMessage)message;
      throw null;
   }

   /**
    * The result of registry.find is returned unchanged.
    */
   @Override
   public final ExtensionEntry newReader(ExtensionLookup registry, ProtoMessage defaultInstance, int number) {
      return registry.find(defaultInstance, number);
   }

   @Override
   public final Object newInstance() {
      throw null;
   }

   @Override
   public final void setUnknownFields(Object builder) {
      ExtensionFields unknownFields = ((ExtensibleMessage)builder).extensions;
      throw null;
   }

   @Override
   public final void makeImmutable() {
      throw null;
   }

   @Override
   public final void discard() {
      throw null;
   }

   @Override
   public final boolean hasExtensions(ProtoMessage defaultInstance) {
      return defaultInstance instanceof ExtensibleMessage;
   }
}
