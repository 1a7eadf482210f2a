package image.loader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A size-bounded cache of files in one directory. Once the files together take more than maxSize
 * bytes, the least recently used entries are deleted. A journal in the same directory records
 * every change, so the entries survive a restart: "CLEAN key length" for a committed entry,
 * "DIRTY key" for an edit in progress, "REMOVE key" for a dropped entry and "READ key" for an
 * access. An edit is written to key.tmp and renamed to key on commit, so a reader never sees a
 * half-written file.
 */
public final class DiskLruCache implements Closeable {
    private static final String JOURNAL_FILE = "journal";
    private static final String JOURNAL_FILE_TMP = "journal.tmp";
    private static final String MAGIC = "image.loader.DiskLruCache 1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";

    private final File directory;
    private final File journalFile;
    private final long maxSize;
    private long size;
    /** Null once the cache has been closed. */
    Writer journalWriter;
    /** Access-ordered, so iteration starts at the least recently used entry. */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
    /** Journal lines that a rebuilt journal would not need. */
    private int redundantOpCount;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if needed. Entries from an earlier run are read
     * back from the journal; a damaged journal empties the cache.
     */
    public static DiskLruCache open(File directory, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        DiskLruCache cache = new DiskLruCache(directory, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.dropIncompleteEntries();
            } catch (IOException e) {
                cache.deleteContents();
            }
        }
        directory.mkdirs();
        synchronized (cache) {
            cache.rebuildJournal();
            cache.trimToSize();
        }
        return cache;
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), "US-ASCII"));
        try {
            if (!MAGIC.equals(reader.readLine())) {
                throw new IOException("unexpected journal header");
            }
            String line;
            while ((line = reader.readLine()) != null) {
                readJournalLine(line);
            }
        } finally {
            reader.close();
        }
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("unexpected journal line: " + line);
        }
        String key = parts[1];
        if (REMOVE.equals(parts[0]) && parts.length == 2) {
            entries.remove(key);
            return;
        }
        // get also moves the entry to the most recently used end, which is what READ records.
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        }
        if (CLEAN.equals(parts[0]) && parts.length == 3) {
            try {
                entry.length = Long.parseLong(parts[2]);
            } catch (NumberFormatException e) {
                throw new IOException("unexpected journal line: " + line);
            }
            entry.readable = true;
            entry.editor = null;
        } else if (DIRTY.equals(parts[0]) && parts.length == 2) {
            entry.editor = new Editor(entry);
        } else if (!READ.equals(parts[0]) || parts.length != 2) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /**
     * Edits that never finished, and accesses of entries that were never written, leave nothing
     * usable: their files are deleted. The size of the rest is summed up.
     */
    private void dropIncompleteEntries() {
        size = 0;
        for (Entry entry : new ArrayList<Entry>(entries.values())) {
            if (entry.editor == null && entry.readable) {
                size += entry.length;
            } else {
                entry.editor = null;
                entry.getCleanFile().delete();
                entry.getDirtyFile().delete();
                entries.remove(entry.key);
            }
        }
    }

    private void deleteContents() {
        entries.clear();
        size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /** Writes a journal holding only the current entries and appends to it from then on. */
    private void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }
        File journalFileTmp = new File(directory, JOURNAL_FILE_TMP);
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), "US-ASCII"));
        try {
            writer.write(MAGIC + "\n");
            for (Entry entry : entries.values()) {
                if (entry.editor != null) {
                    writer.write(DIRTY + " " + entry.key + "\n");
                } else {
                    writer.write(CLEAN + " " + entry.key + " " + entry.length + "\n");
                }
            }
        } finally {
            writer.close();
        }
        if (!journalFileTmp.renameTo(journalFile)) {
            throw new IOException("cannot replace " + journalFile);
        }
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), "US-ASCII"));
        redundantOpCount = 0;
    }

    private boolean journalRebuildRequired() {
        return redundantOpCount >= 2000 && redundantOpCount >= entries.size();
    }

    private void checkNotClosed() {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * Returns a stream over the committed file of key, or null when there is none. The caller
     * closes the stream.
     */
    public synchronized FileInputStream get(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        FileInputStream in;
        try {
            in = new FileInputStream(entry.getCleanFile());
        } catch (FileNotFoundException e) {
            // the file was deleted behind the cache's back
            return null;
        }
        redundantOpCount++;
        journalWriter.write(READ + " " + key + "\n");
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
        return in;
    }

    /** Starts an edit of key, or returns null when another edit of it is in progress. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.editor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.editor = editor;
        // flushed at once, so a crash during the edit leaves a trace of the unfinished file
        journalWriter.write(DIRTY + " " + key + "\n");
        journalWriter.flush();
        return editor;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.editor != editor) {
            throw new IllegalStateException("edit already completed");
        }
        File dirty = entry.getDirtyFile();
        if (success && dirty.exists()) {
            File clean = entry.getCleanFile();
            long oldLength = entry.readable ? entry.length : 0;
            clean.delete();
            if (dirty.renameTo(clean)) {
                entry.length = clean.length();
                entry.readable = true;
                size = size - oldLength + entry.length;
            } else {
                dirty.delete();
                if (entry.readable) {
                    // the old file was deleted above, so the entry is gone
                    entry.readable = false;
                    size -= oldLength;
                }
            }
        } else {
            dirty.delete();
        }
        entry.editor = null;
        redundantOpCount++;
        if (entry.readable) {
            journalWriter.write(CLEAN + " " + entry.key + " " + entry.length + "\n");
        } else {
            entries.remove(entry.key);
            journalWriter.write(REMOVE + " " + entry.key + "\n");
        }
        journalWriter.flush();
        if (size > maxSize || journalRebuildRequired()) {
            trimToSize();
            if (journalRebuildRequired()) {
                rebuildJournal();
            }
        }
    }

    private boolean remove(String key) throws IOException {
        Entry entry = entries.get(key);
        if (entry == null || entry.editor != null) {
            return false;
        }
        File clean = entry.getCleanFile();
        if (clean.exists() && !clean.delete()) {
            throw new IOException("failed to delete " + clean);
        }
        size -= entry.length;
        entries.remove(key);
        redundantOpCount++;
        journalWriter.write(REMOVE + " " + key + "\n");
        return true;
    }

    /** Deletes least recently used entries, skipping ones being edited, until size fits. */
    private void trimToSize() throws IOException {
        while (size > maxSize) {
            String eldest = null;
            for (Entry entry : entries.values()) {
                if (entry.editor == null && entry.readable) {
                    eldest = entry.key;
                    break;
                }
            }
            if (eldest == null) {
                return;
            }
            remove(eldest);
        }
    }

    /** Trims the cache to its size and forces buffered journal lines to disk. */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        journalWriter.flush();
    }

    /** Aborts edits in progress and closes the journal. A closed cache stays closed. */
    @Override
    public synchronized void close() throws IOException {
        if (journalWriter == null) {
            return;
        }
        for (Entry entry : new ArrayList<Entry>(entries.values())) {
            if (entry.editor != null) {
                entry.editor.abort();
            }
        }
        trimToSize();
        journalWriter.close();
        journalWriter = null;
    }

    private final class Entry {
        private final String key;
        private long length;
        /** True once a file has been committed for this key. */
        private boolean readable;
        /** The edit in progress, or null. */
        private Editor editor;

        private Entry(String key) {
            this.key = key;
        }

        private File getCleanFile() {
            return new File(directory, key);
        }

        private File getDirtyFile() {
            return new File(directory, key + ".tmp");
        }
    }

    /** One edit of an entry; it ends with exactly one commit or abort. */
    public final class Editor {
        private final Entry entry;
        private boolean hasErrors;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        /** Returns a stream writing the new file of this entry. */
        public EditorStream newOutputStream() throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.editor != this) {
                    throw new IllegalStateException("edit already completed");
                }
                return new EditorStream(new FileOutputStream(entry.getDirtyFile()));
            }
        }

        /** Publishes the written file, unless writing it failed, in which case the edit is dropped. */
        public void commit() throws IOException {
            completeEdit(this, !hasErrors);
        }

        /** Drops the written file and keeps the entry's earlier value, if any. */
        public void abort() throws IOException {
            completeEdit(this, false);
        }

        /**
         * Write errors are not thrown but remembered, so commit drops the file instead of
         * publishing a broken one.
         */
        public final class EditorStream extends FilterOutputStream {
            private EditorStream(OutputStream out) {
                super(out);
            }

            @Override
            public void write(int oneByte) {
                try {
                    out.write(oneByte);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void write(byte[] buffer, int offset, int length) {
                try {
                    out.write(buffer, offset, length);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }
        }
    }
}
