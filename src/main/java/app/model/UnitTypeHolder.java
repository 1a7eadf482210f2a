package app.model;

/**
 * Holder for the unit type of a product row. The list adapter creates one when it is set up; the
 * unit names themselves come from the unit_types array and the UTTITLE column.
 */
public final class UnitTypeHolder {
}
