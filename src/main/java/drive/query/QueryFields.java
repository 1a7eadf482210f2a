package drive.query;

import fields.FieldDefinitions;
import fields.FieldKey;
import fields.FieldRegistry;
import fields.FieldType;

/**
 * Exposes FieldDefinitions.KEY_FIELD from the query package.
 */
public final class QueryFields{
  public static final FieldKey FIELD_KEY=FieldDefinitions.KEY_FIELD;
  static{
    // reading the field makes sure FieldRegistry is initialized
    final FieldType fieldType=FieldRegistry.FIELD_TYPE;
  }
}
