package com.dratetia.support.webviewcache.loader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The disk cache under the names that DiskLruCacheStore calls (getSource, newSink): the work is done by
 * com.jakewharton:disklrucache from the registry.
 */
public final class DiskLruCacheLib {
    private DiskLruCacheLib() {
    }

    public static final class DiskLruCache implements Closeable {
        private final com.jakewharton.disklrucache.DiskLruCache cache;

        private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
            this.cache = cache;
        }

        public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
            return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
        }

        public boolean isClosed() {
            return cache.isClosed();
        }

        /** The entry, or null when there is none. */
        public Snapshot get(String key) throws IOException {
            com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
            return snapshot == null ? null : new Snapshot(snapshot);
        }

        /** An editor, or null while another edit of the key is under way. */
        public Editor edit(String key) throws IOException {
            com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
            return editor == null ? null : new Editor(editor);
        }

        public boolean remove(String key) throws IOException {
            return cache.remove(key);
        }

        @Override
        public void close() throws IOException {
            cache.close();
        }

        public static final class Snapshot {
            private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

            private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
                this.snapshot = snapshot;
            }

            public InputStream getSource(int index) {
                return snapshot.getInputStream(index);
            }
        }

        public static final class Editor {
            private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

            private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
                this.editor = editor;
            }

            public OutputStream newSink(int index) throws IOException {
                return editor.newOutputStream(index);
            }

            public void commit() throws IOException {
                editor.commit();
            }

            /** Drops the edit, so that the key can be edited again. */
            public void abort() throws IOException {
                editor.abort();
            }
        }
    }
}
