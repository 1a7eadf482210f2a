package app.core;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * A list of strings backed by an {@link ArrayList}. Each element is stored as a {@link String},
 * a {@link ByteSequence} or a byte array and is decoded to a {@link String} when it is read.
 */
public final class LazyStringList extends AbstractLazyList implements RandomAccess, LazyStringView {

  static {
    new LazyStringList(10).modifiable = false;
  }

  @Override
  public final LazyStringView getUnmodifiableView() {
    // A modifiable list is handed out only behind a read-only wrapper. An unmodifiable one is
    // returned as it is.
    return modifiable ? new StringListView(this) : this;
  }

  /**
   * The list is a raw type so that all three element kinds can be stored side by side.
   */
  public final ArrayList strings;

  public LazyStringList() {
    this(10);
  }

  public LazyStringList(int initialCapacity) {
    this(new ArrayList<Object>(initialCapacity));
  }

  public LazyStringList(ArrayList strings) {
    this.strings = strings;
  }
  @Override
  public final String get(int index) {
    Object o = strings.get(index);
    if (o instanceof String) {
      return (String) o;
    } else if (o instanceof ByteSequence) {
      ByteSequence bs = (ByteSequence) o;
      Charset charset = TextEncoding.UTF_8;
      String s = bs.size() == 0 ? "" : bs.toString(charset);
      // The decoded string replaces the bytes only when they are valid UTF-8. Otherwise the
      // element stays raw, so getRaw keeps returning the original bytes.
      if (bs.isValidUtf8()) {
        // Replacing an element with its decoded form leaves modCount alone, because the list's
        // logical content does not change.
        strings.set(index, s);
      }
      return s;
    } else {
      byte[] ba = ((byte[]) o);
      String s = new String(ba, TextEncoding.UTF_8);
      // We tried to decode the String as UTF-8.
      if (Utf8Validator.processor.check(0, 0, ba.length, ba) == 0) {
        // As with ByteSequence, the string replaces the array only when the check returns 0.
        strings.set(index, s);
      }
      return s;
    }
  }

  @Override
  public final Object set(int index, Object element) {
    // The cast runs before checkMutable, so a non-String argument throws ClassCastException even
    // on an unmodifiable list.
    String s = (String) element;
    checkMutable();
    Object o = strings.set(index, s);
    return asString(o);
  }

  @Override
  public final void add(int index, Object element) {
    String s = (String) element;
    checkMutable();
    strings.add(index, s);
    modCount++;
  }

  @Override
  public final void addByteString(ByteSequence element) {
    checkMutable();
    strings.add(element);
    modCount++;
  }

  @Override
  public final boolean addAll(int index, Collection c) {
    checkMutable();

    // When copying from another LazyStringList, directly copy the underlying
    // elements rather than forcing each element to be decoded to String.
    Collection collection = c instanceof LazyStringView ? ((LazyStringView) c).asUnmodifiableList() : c;
    // modCount is bumped even when the collection is empty and nothing was added.
    boolean ret = strings.addAll(index, collection);
    modCount++;
    return ret;
  }

  @Override
  public final boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  @Override
  public final Object remove(int index) {
    checkMutable();
    Object o = strings.remove(index);
    modCount++;
    return asString(o);
  }

  @Override
  public final void clear() {
    checkMutable();
    strings.clear();
    modCount++;
  }

  @Override
  public final Object getRaw(int index) {
    return strings.get(index);
  }

  @Override
  public final List asUnmodifiableList() {
    return Collections.unmodifiableList(strings);
  }

  @Override
  public final int size() {
    return strings.size();
  }

  @Override
  public final ResizableList copyFrom(int minCapacity) {
    // The copy shares element objects with this list and may hold raw bytes as well as decoded
    // strings.
    if (minCapacity < size()) {
      throw new IllegalArgumentException();
    }
    ArrayList newStrings = new ArrayList<>(minCapacity);
    newStrings.addAll(strings);
    return new LazyStringList(newStrings);
  }

  /**
   * Converts a stored element, which is a String, a ByteSequence or a byte array, to a String.
   */
  private static String asString(Object o) {
    if (o instanceof String) {
      return (String) o;
    } else if (o instanceof ByteSequence) {
      ByteSequence bs = (ByteSequence) o;
      Charset charset = TextEncoding.UTF_8;
      return bs.size() == 0 ? "" : bs.toString(charset);
    } else {
      return new String((byte[]) o, TextEncoding.UTF_8);
    }
  }
}
