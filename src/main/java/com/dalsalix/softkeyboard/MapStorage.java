/*
 * Persists maps as Java-serialized files at a path built from the external storage root, a fixed
 * subdirectory and the caller's relative name. loadMap reads one map into the input state's
 * primary or secondary cache, chosen by a tag. saveMap replaces the file with a fresh
 * serialization of a map, and resetMap empties a map in place before saving it. Checked I/O
 * failures are printed as stack traces rather than thrown.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

public final class MapStorage {
    public final String externalDir;
    public final String packageName = "com.dalterix.lhl.softkeyboard";
    public final String dataPath = "//data/data//"+packageName;
    public Context context = null;
    private String subDir = "//znlxlm//";
    private SoftKeyboard keyboard = null;
    public String dbName = "lhlsp.db";

    public MapStorage(Context context2, SoftKeyboard keyboard2) {
        // The storage root is captured once, so every later path uses it as it was at
        // construction.
        this.externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        this.context = context2;
        this.keyboard = keyboard2;
    }

    final void loadMap(String which, String path) {
        // Paths are plain concatenation: a path of "py.dat" becomes the storage root followed by
        // //znlxlm//py.dat.
        String fullPath = this.externalDir + this.subDir + path;
        FileInputStream in = null;
        try {
            in = new FileInputStream(fullPath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // A missing file leaves in null, and neither cache is touched.
        if(in != null) {
            ObjectInputStream oIn = null;
            try {
                oIn = new ObjectInputStream(in) {
                    // The file lies on shared storage: only the cache's HashMap (of Strings) is read.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!desc.getName().equals(HashMap.class.getName())) {
                            throw new InvalidClassException(desc.getName(), "not a cache map");
                        }
                        return super.resolveClass(desc);
                    }
                };
            } catch (StreamCorruptedException e12) {
                e12.printStackTrace();
            } catch (IOException e13) {
                e13.printStackTrace();
            }
            // If the object stream could not be built, the raw stream is closed here because no
            // wrapper owns it.
            if(oIn == null) {
                DictInstaller.closeQuietly(in);
                return;
            }
            try {
                // Only the tags "PY" and "XM" read an object, and the map read replaces the cache
                // reference. Any other tag reads nothing and just closes the stream.
                if(which.equals("PY")) {
                    this.keyboard.inputState2.primaryCache = (Map) oIn.readObject();
                } else if(which.equals("XM")) {
                    this.keyboard.inputState2.secondaryCache = (Map) oIn.readObject();
                }
            } catch (OptionalDataException e14) {
                e14.printStackTrace();
            } catch (ClassNotFoundException e15) {
                e15.printStackTrace();
            } catch (IOException e16) {
                e16.printStackTrace();
            }
            try {
                oIn.close();
            } catch (IOException e17) {
                e17.printStackTrace();
            }
        }
    }

    final void saveMap(Map map, String path) {
        String fullPath = this.externalDir + this.subDir + path;
        File file = new File(fullPath);
        // The old file is deleted first because the stream opens in append mode. Otherwise the new
        // map would follow the old one, and loadMap, which reads only the first object, would keep
        // getting the old map.
        if(file.exists()) {
            file.delete();
        }
        new HashMap();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fullPath, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if(out == null) {
            return;
        }
        ObjectOutputStream objOut = null;
        try {
            objOut = new ObjectOutputStream(out);
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        if(objOut == null) {
            DictInstaller.closeQuietly(out);
            return;
        }
        try {
            objOut.writeObject(map);
        } catch (Throwable e3) {
            e3.printStackTrace();
        }
        if(objOut == null) {
            return;
        }
        try {
            // Closing the object stream also closes the file stream it wraps.
            objOut.close();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
    }

    final void resetMap(Map map, String fullPath) {
        // The map is cleared in place, so any cache holding the same reference is emptied too. The
        // path is passed on as a relative name, since saveMap adds the storage root.
        map.clear();
        this.saveMap(map, fullPath);
    }
}
