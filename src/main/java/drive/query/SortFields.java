package drive.query;

import fields.FieldDefinitions;
import fields.FieldRegistry;
import fields.FieldType;
import fields.SortFieldKey;

/**
 * Exposes FieldDefinitions.SORT_KEY_FIELD from the query package.
 */
public final class SortFields{
  public static final SortFieldKey SORT_FIELD=FieldDefinitions.SORT_KEY_FIELD;
  static{
    // reading the field makes sure FieldRegistry is initialized
    final FieldType fieldType=FieldRegistry.FIELD_TYPE;
  }
}
