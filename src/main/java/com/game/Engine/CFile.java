/*
 * Gives the game one handle over a data file that lives either in the app's files directory,
 * opened as a RandomAccessFile, or in the bundled assets, read through a DataInputStream. open
 * decides which: a copy in the files directory comes first, and opening an asset for writing first
 * copies it there. At most one of the two handles is set. Reads go to whichever is open, and
 * writes go only to the RandomAccessFile. Errors are swallowed, so callers see 1 or 0 from the
 * open calls and fixed defaults from reads.
 */
package com.game.Engine;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class CFile {

    /**
     * The flags are compared as single values in switches, so a combination such as READ | WRITE
     * matches no case.
     */
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int CREATEANDWRITE = 4;
    /**
     * Set for files-directory files, including copies made from assets, and null when the file is
     * read from an asset stream.
     */
    private RandomAccessFile mfile = null;
    private DataInputStream m_din = null;


    /**
     * Leaves both handles null; open must be called before reads or writes do anything.
     */
    public CFile() {
    }

    /**
     * Opens the given file directly with a RandomAccessFile mode string such as "r" or "rw",
     * bypassing the files-directory and asset lookup.
     */
    public CFile(File file, String flag) throws FileNotFoundException {
        mfile = new RandomAccessFile(file, flag);
    }

    /**
     * The result of open is dropped. A failed open leaves the object with no handle, so reads
     * return their defaults.
     */
    public CFile(String filename, int flag) {
        open(filename, flag);
    }

    /**
     * Returns 1 when a handle is open afterwards and 0 otherwise, and returns 0 at once if a
     * handle is already open, so close must come first. CREATEANDWRITE always takes the first
     * branch: open2 deletes any copy and creates an empty file, so the asset is copied only if
     * that creation fails.
     */
    public int open(String filename, int flag) {
        int ret = 0;
        if (mfile != null || m_din != null) {
            return 0;
        }
        try {
            // A copy in the files directory takes precedence over the bundled asset of the same
            // name. WRITE opens only an existing copy, so that an asset is copied before it is
            // written.
            if ((flag != WRITE || new File(Manager.manager.getContext().getFilesDir(), filename).exists())
                    && open2(Manager.manager.getContext().getFilesDir() + "/" + filename, flag) == 1) {
                return 1;
            } else {
                InputStream in = null;
                try {
                    in = Manager.manager.getContext().getAssets().open(filename);
                } catch (Exception e) {
                    in = null;
                }
                if (in != null) {
                    // READ returns here with the asset stream kept open for reading. The write
                    // flags copy the asset into a fresh files-directory file through mfile.
                    switch (flag) {
                        case READ:
                            m_din = new DataInputStream(in);
                            mfile = null;
                            if (m_din != null) {
                                return 1;
                            }

                            break;
                        case CREATEANDWRITE:
                        case WRITE:
                            if (open2(Manager.manager.getContext().getFilesDir() + "/" + filename,
                                    CREATEANDWRITE) == 1) {
                                // Copies in 1024-byte chunks until read returns -1. A read or
                                // write error stops the copy and keeps what was written so far.
                                byte[] b = new byte[1024];
                                int r = 0;
                                try {
                                    while ((r = in.read(b)) != -1) {
                                        mfile.write(b, 0, r);
                                    }
                                } catch (Exception e) {

                                }
                                // Rewinds after the copy, so the first read or write starts at the
                                // copied data's first byte.
                                mfile.seek(0L);
                            }
                            break;
                    }
                    // Reached only by the write cases, because READ returns above; the copy no
                    // longer needs the asset stream.
                    in.close();
                } else if (flag == WRITE) {
                    // A name with neither a copy nor an asset starts as a new file.
                    open2(Manager.manager.getContext().getFilesDir() + "/" + filename, WRITE);
                }
                try {
                    if (mfile != null) {
                        return 1;
                    }
                } catch (Exception e) {
                    mfile = null;
                }
                return 0;
            }
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Opens a path directly: READ uses mode "r", WRITE uses "rw", which creates the file if
     * absent, and CREATEANDWRITE uses "rw" after deleting any existing file, so the file starts
     * empty. Returns 1 if a handle is already open or on success, and 0 otherwise, including for
     * any other flag.
     */
    private int open2(String filename, int flag) {
        int ret = 0;
        if (mfile != null || m_din != null) {
            return 1;
        }
        try {
            switch (flag) {
                case READ:
                    try {
                        mfile = new RandomAccessFile(filename, "r");
                        return 1;
                    } catch (Exception e1) {
                        return 0;
                    }
                case WRITE:
                    try {
                        mfile = new RandomAccessFile(filename, "rw");
                        return 1;
                    } catch (Exception e) {
                        return 0;
                    }
                case CREATEANDWRITE:
                    try {
                        File file = new File(filename);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ex) {

                    }
                    try {
                        mfile = new RandomAccessFile(filename, "rw");
                        return 1;
                    } catch (Exception e) {
                        return 0;
                    }
            }
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns the signed byte, from -128 to 127; -1 also stands for no open file or a failed read.
     */
    public int readByte() {
        int ret = -1;
        if (mfile == null && m_din == null) {
            return -1;
        }

        try {
            if (m_din == null) {
                ret = mfile.readByte();

            } else {
                ret = m_din.readByte();

            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Both handles read two bytes in big-endian order, as DataInput specifies; -1 is also returned
     * on failure.
     */
    public short readShort() {
        short ret = -1;
        if (mfile == null && m_din == null) {
            return -1;
        }

        try {

            if (m_din == null) {
                ret = mfile.readShort();
            } else {
                ret = m_din.readShort();

            }
        } catch (Exception e) {
        }
        return ret;
    }

    public int readInt() {
        int ret = -1;
        if (mfile == null && m_din == null) {
            return -1;
        }
        try {

            if (m_din == null) {
                ret = mfile.readInt();
            } else {
                ret = m_din.readInt();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reads up to len bytes into b from offset 0 and returns the count, -1 at end of file, or 0
     * when nothing is open or the read throws.
     */
    public int read(byte[] b, int len) {
        int ret = 0;
        if (mfile == null && m_din == null) {
            return 0;
        }
        try {
            if (m_din == null) {
                ret = mfile.read(b, 0, len);
            } else {
                ret = m_din.read(b, 0, len);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reads DataInput's modified UTF-8 form, a two-byte length followed by the bytes, as written
     * by writeUTF; returns an empty string on failure.
     */
    public String readUTF() {
        String ret = "";
        if (mfile == null && m_din == null) {
            return "";
        }
        try {
            if (m_din == null) {
                ret = mfile.readUTF();
            } else {
                ret = m_din.readUTF();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Writes go only to mfile, so a file opened from an asset for READ ignores them without error.
     */
    public void writeByte(byte v) {
        if (mfile == null) {
            return;
        }
        try {
            mfile.writeByte(v);
        } catch (Exception e) {
        }
    }

    public void writeShort(short v) {
        if (mfile == null) {
            return;
        }
        try {
            mfile.writeShort(v);
        } catch (Exception e) {
        }
    }

    public void writeInt(int v) {
        if (mfile == null) {
            return;
        }
        try {
            mfile.writeInt(v);
        } catch (Exception e) {
        }
    }

    public void write(byte[] d, int len) {
        if (mfile == null) {
            return;
        }
        try {
            mfile.write(d, 0, len);
        } catch (Exception e) {
        }
    }

    public void writeUTF(String str) {
        if (mfile == null) {
            return;
        }
        try {
            mfile.writeUTF(str);
        } catch (Exception e) {
        }
    }

    /**
     * Takes a full path, not a name under the files directory as open uses.
     */
    public static void Delete(String strFilename) {
        try {
            File file = new File(strFilename);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Clears both handles even when closing throws, so open can be called again.
     */
    public void close() {
        if (mfile != null || m_din != null) {
            try {
                if (m_din == null) {
                    mfile.close();
                } else {
                    m_din.close();

                }
            } catch (Exception ex) {

            }
            mfile = null;
            m_din = null;
        }
    }
}
