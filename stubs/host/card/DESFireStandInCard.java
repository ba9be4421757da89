// Stand-in for a MIFARE DESFire-family card (DESFire EV2 / NTAG 424 DNA): in-memory applications and files answering over api.IsoSession, with its side of EV2 secure messaging.
package card;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import api.IsoSession;

/**
 * Answers native commands wrapped in ISO 7816-4 (CLA 90, answer data || 91 status) and the ISO
 * SELECT and UPDATE BINARY commands (CLA 00, answer data || SW1 SW2), in one frame each. An
 * authenticated session is opened with the keys a test gives it (the project has no
 * authenticate command); then MACed and encrypted commands are verified and answered as the
 * file's communication mode says.
 */
public class DESFireStandInCard implements IsoSession {
    public static final int PLAIN = 0, MAC = 1, FULL = 3, FREE = 0x0E;
    static final int DATA = 0, VALUE = 2, LINEAR_RECORD = 3, TRANSACTION_MAC = 5;
    private static final int OK = 0x00, NO_SUCH_KEY = 0x40, LENGTH_ERROR = 0x7E, PERMISSION_DENIED = 0x9D,
            PARAMETER_ERROR = 0x9E, AUTHENTICATION_ERROR = 0xAE, BOUNDARY_ERROR = 0xBE, INTEGRITY_ERROR = 0x1E,
            ILLEGAL_COMMAND = 0x1C, DUPLICATE_ERROR = 0xDE, FILE_NOT_FOUND = 0xF0;

    public final byte[] uid;
    public final byte[] signature = new byte[56];
    public final List<byte[]> received = new ArrayList<>();
    private final Map<Integer, Application> applications = new LinkedHashMap<>();
    private Application selected;
    private CardFile selectedFile;
    private CardCrypto session;

    public DESFireStandInCard(byte[] uid) {
        this.uid = uid;
        for (int n = 0; n < signature.length; n++) {
            signature[n] = (byte) (uid[n % uid.length] ^ n);
        }
    }

    /** An application with its ISO DF file id and the versions of its keys 0, 1, ... */
    public Application addApplication(int isoFid, byte... keyVersions) {
        Application application = new Application(keyVersions);
        applications.put(isoFid, application);
        return application;
    }

    /** Opens an AES session: sessionKeys = SesAuthENCKey || SesAuthMACKey, CmdCtr 0. */
    public void startAESSession(int keyNo, byte[] ti, byte[] sessionKeys) {
        session = new CardCrypto(keyNo, ti, sessionKeys);
    }

    /** Opens an LRP session on a session master key; encCtr is the next LRICB block counter. */
    public void startLRPSession(int keyNo, byte[] ti, byte[] masterKey, int encCtr) {
        session = new CardCrypto(keyNo, ti, masterKey, encCtr);
    }

    /** A following LRP authentication: new session master key, EncCtr 0, same TI and CmdCtr. */
    public void restartLRPSession(byte[] masterKey) {
        CardCrypto next = new CardCrypto(session.keyNo, session.ti, masterKey, 0);
        next.cmdCtr = session.cmdCtr;
        session = next;
    }

    public boolean isAuthenticated() {
        return session != null;
    }

    @Override
    public byte[] transmit(byte[] apdu) {
        received.add(apdu);
        byte[] body = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        if (apdu[0] == 0x00) {
            return iso(apdu[1], apdu[2] & 0xFF, apdu[3] & 0xFF, body);
        }
        try {
            return nativeCommand(apdu[1] & 0xFF, body);
        } catch (CardError e) {
            if (session != null) {
                session.cmdCtr++;
            }
            return new byte[]{(byte) 0x91, (byte) e.status};
        }
    }

    private byte[] iso(byte ins, int p1, int p2, byte[] body) {
        if (ins == (byte) 0xA4) {
            int fid = (body[0] & 0xFF) << 8 | (body[1] & 0xFF);
            session = null;
            if (fid == 0x3F00 || applications.containsKey(fid)) {
                selected = applications.get(fid);
                selectedFile = null;
            } else if (selected != null && selected.byIsoFid(fid) != null) {
                selectedFile = selected.byIsoFid(fid);
            } else {
                return new byte[]{0x6A, (byte) 0x82};
            }
            return new byte[]{(byte) 0x90, 0x00};
        }
        if (ins == (byte) 0xD6) {
            CardFile file = (p1 & 0x80) != 0 && selected != null ? selected.bySfi(p1 & 0x1F) : selectedFile;
            int offset = (p1 & 0x80) != 0 ? p2 : p1 << 8 | p2;
            if (file == null || file.type != DATA) {
                return new byte[]{0x6A, (byte) 0x82};
            }
            if (file.w != FREE && file.rw != FREE) {
                return new byte[]{0x69, (byte) 0x82};
            }
            if (offset + body.length > file.data.length) {
                return new byte[]{0x6B, 0x00};
            }
            System.arraycopy(body, 0, file.data, offset, body.length);
            return new byte[]{(byte) 0x90, 0x00};
        }
        return new byte[]{0x6D, 0x00};
    }

    private byte[] nativeCommand(int ins, byte[] body) {
        Application app = selected;
        CardFile file = null;
        int headerLength;
        int cmdMode;
        int respMode;
        int open = session != null ? MAC : PLAIN;
        switch (ins) {
            case 0x60: case 0x61: headerLength = 0; cmdMode = open; respMode = open; break;
            case 0x64: case 0xF5: headerLength = 1; cmdMode = open; respMode = open; break;
            case 0x51: headerLength = 0; cmdMode = MAC; respMode = FULL; requireSession(); break;
            case 0x3C: headerLength = 1; cmdMode = open; respMode = session != null ? FULL : PLAIN; break;
            case 0xC8: headerLength = 0; cmdMode = MAC; respMode = MAC; requireSession(); break;
            case 0xCE: headerLength = 5; cmdMode = FULL; respMode = PLAIN; requireSession(); break;
            case 0xDF: headerLength = 1; cmdMode = MAC; respMode = PLAIN; requireSession(); break;
            case 0xAD: case 0x8D: case 0x8B: case 0xBA: case 0xEB: case 0x6C: case 0xF6:
                headerLength = ins == 0xBA ? 10 : ins == 0x8D || ins == 0x8B || ins == 0xAD ? 7 : 1;
                file = file(app, body[0]);
                boolean free = ins == 0xAD || ins == 0x6C || ins == 0xF6 ? file.r == FREE || file.rw == FREE || file.freeGetValue && ins == 0x6C
                        : file.w == FREE || file.rw == FREE;
                if (!free) {
                    requireSession();
                    int allowedByRead = ins == 0xAD || ins == 0x6C || ins == 0xF6 ? file.r : file.w;
                    if (session.keyNo != allowedByRead && session.keyNo != file.rw) {
                        throw new CardError(PERMISSION_DENIED);
                    }
                }
                cmdMode = free ? PLAIN : file.commMode;
                respMode = cmdMode;
                break;
            default:
                throw new CardError(ILLEGAL_COMMAND);
        }
        byte[] header = Arrays.copyOf(body, Math.min(headerLength, body.length));
        byte[] data = Arrays.copyOfRange(body, header.length, body.length);
        if (session != null && cmdMode != PLAIN) {
            if (data.length < 8) {
                throw new CardError(LENGTH_ERROR);
            }
            byte[] mac = Arrays.copyOfRange(data, data.length - 8, data.length);
            data = Arrays.copyOf(data, data.length - 8);
            if (!Arrays.equals(mac, session.mac((byte) ins, concat(header, data)))) {
                session = null;
                throw new CardError(INTEGRITY_ERROR);
            }
            if (cmdMode == FULL && data.length > 0) {
                data = session.decrypt(data, 0xA55A);
            }
        }
        byte[] answer = execute(ins, app, file, header, data);
        if (session == null) {
            return concat(answer, new byte[]{(byte) 0x91, OK});
        }
        session.cmdCtr++;
        if (respMode == FULL && answer.length > 0) {
            answer = session.encrypt(answer, 0x5AA5);
        }
        if (respMode != PLAIN) {
            answer = concat(answer, session.mac((byte) OK, answer));
        }
        return concat(answer, new byte[]{(byte) 0x91, OK});
    }

    private byte[] execute(int ins, Application app, CardFile file, byte[] header, byte[] data) {
        switch (ins) {
            case 0x60:
                return concat(new byte[]{0x04, 0x01, 0x02, 0x30, 0x00, 0x11, 0x05, 0x04, 0x01, 0x02, 0x04, 0x00, 0x11, 0x05},
                        uid, new byte[]{(byte) 0xBA, 0x5E, 0x00, 0x00, 0x01, 0x24, 0x26});
            case 0x64:
                byte[] versions = app != null ? app.keyVersions : new byte[]{0x00};
                if ((header[0] & 0xFF) >= versions.length) {
                    throw new CardError(NO_SUCH_KEY);
                }
                return new byte[]{versions[header[0]]};
            case 0xF5:
                return file(app, header[0]).settings();
            case 0x61:
                ByteArrayOutputStream ids = new ByteArrayOutputStream();
                for (CardFile f : app(app).files.values()) {
                    ids.write(f.isoFid);
                    ids.write(f.isoFid >> 8);
                }
                return ids.toByteArray();
            case 0x51:
                return uid;
            case 0x3C:
                return signature;
            case 0xAD: {
                int offset = le3(header, 1);
                int length = le3(header, 4);
                dataFile(file);
                if (length == 0) {
                    length = file.data.length - offset;
                }
                if (offset + length > file.data.length) {
                    throw new CardError(BOUNDARY_ERROR);
                }
                return Arrays.copyOfRange(file.data, offset, offset + length);
            }
            case 0x8D: {
                int offset = le3(header, 1);
                dataFile(file);
                if (le3(header, 4) != data.length) {
                    throw new CardError(LENGTH_ERROR);
                }
                if (offset + data.length > file.data.length) {
                    throw new CardError(BOUNDARY_ERROR);
                }
                System.arraycopy(data, 0, file.data, offset, data.length);
                return new byte[0];
            }
            case 0x8B: case 0xBA: {
                int at = ins == 0xBA ? 4 : 1;
                int offset = le3(header, at);
                if (file.type != LINEAR_RECORD) {
                    throw new CardError(PARAMETER_ERROR);
                }
                if (le3(header, at + 3) != data.length || offset + data.length > file.recordSize) {
                    throw new CardError(BOUNDARY_ERROR);
                }
                byte[] record;
                if (ins == 0x8B) {
                    if (file.records.size() == file.maxRecords) {
                        throw new CardError(BOUNDARY_ERROR);
                    }
                    record = new byte[file.recordSize];
                    file.records.add(0, record);
                } else {
                    int number = le3(header, 1);
                    if (number >= file.records.size()) {
                        throw new CardError(BOUNDARY_ERROR);
                    }
                    record = file.records.get(number);
                }
                System.arraycopy(data, 0, record, offset, data.length);
                return new byte[0];
            }
            case 0xEB:
                if (file.type != LINEAR_RECORD) {
                    throw new CardError(PARAMETER_ERROR);
                }
                file.records.clear();
                return new byte[0];
            case 0x6C:
                if (file.type != VALUE) {
                    throw new CardError(PARAMETER_ERROR);
                }
                return new byte[]{(byte) file.value, (byte) (file.value >> 8), (byte) (file.value >> 16), (byte) (file.value >> 24)};
            case 0xF6:
                dataFile(file);
                return new byte[]{(byte) file.readCounter, (byte) (file.readCounter >> 8), (byte) (file.readCounter >> 16), 0, 0};
            case 0xC8: {
                CardFile tmac = app(app).transactionMacFile();
                if (tmac == null || data.length != 16) {
                    throw new CardError(tmac == null ? PERMISSION_DENIED : LENGTH_ERROR);
                }
                byte[] previous = tmac.data;
                tmac.data = data;
                return previous;
            }
            case 0xCE: {
                if (app(app).transactionMacFile() != null || app.files.containsKey(header[0] & 0xFF)) {
                    throw new CardError(DUPLICATE_ERROR);
                }
                if (header[4] != 0x02 || data.length != 17) {
                    throw new CardError(LENGTH_ERROR);
                }
                CardFile tmac = app.addFile(header[0], 0, TRANSACTION_MAC, header[1] & 0x03, header[3] >> 4 & 0xF,
                        header[3] & 0xF, 0xF, header[2] & 0xF);
                tmac.data = new byte[16];
                tmac.tmKey = Arrays.copyOf(data, 16);
                tmac.tmKeyVersion = data[16];
                return new byte[0];
            }
            default: {
                CardFile tmac = file(app, header[0]);
                if (tmac.type != TRANSACTION_MAC) {
                    throw new CardError(PARAMETER_ERROR);
                }
                app.files.remove(header[0] & 0xFF);
                return new byte[0];
            }
        }
    }

    private void requireSession() {
        if (session == null) {
            throw new CardError(AUTHENTICATION_ERROR);
        }
    }

    private static Application app(Application app) {
        if (app == null) {
            throw new CardError(PERMISSION_DENIED);
        }
        return app;
    }

    private static CardFile file(Application app, byte fileNo) {
        CardFile file = app(app).files.get(fileNo & 0xFF);
        if (file == null) {
            throw new CardError(FILE_NOT_FOUND);
        }
        return file;
    }

    private static void dataFile(CardFile file) {
        if (file.type != DATA) {
            throw new CardError(PARAMETER_ERROR);
        }
    }

    private static int le3(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** An application: its key versions and files by number. */
    public static final class Application {
        final byte[] keyVersions;
        final Map<Integer, CardFile> files = new LinkedHashMap<>();

        Application(byte[] keyVersions) {
            this.keyVersions = keyVersions;
        }

        /** A standard data file holding content; r, w, rw, c are key numbers or FREE. */
        public CardFile addDataFile(int no, int isoFid, int commMode, int r, int w, int rw, int c, byte[] content) {
            CardFile file = addFile(no, isoFid, DATA, commMode, r, w, rw, c);
            file.data = content;
            return file;
        }

        public CardFile addValueFile(int no, int commMode, int r, int w, int rw, int c, int value, boolean freeGetValue) {
            CardFile file = addFile(no, 0, VALUE, commMode, r, w, rw, c);
            file.value = value;
            file.freeGetValue = freeGetValue;
            return file;
        }

        public CardFile addRecordFile(int no, int commMode, int r, int w, int rw, int c, int recordSize, int maxRecords) {
            CardFile file = addFile(no, 0, LINEAR_RECORD, commMode, r, w, rw, c);
            file.recordSize = recordSize;
            file.maxRecords = maxRecords;
            return file;
        }

        public CardFile file(int no) {
            return files.get(no);
        }

        CardFile addFile(int no, int isoFid, int type, int commMode, int r, int w, int rw, int c) {
            CardFile file = new CardFile(isoFid, type, commMode, r, w, rw, c);
            files.put(no & 0xFF, file);
            return file;
        }

        CardFile byIsoFid(int isoFid) {
            return files.values().stream().filter(f -> f.isoFid == isoFid && isoFid != 0).findFirst().orElse(null);
        }

        CardFile bySfi(int sfi) {
            return files.values().stream().filter(f -> f.isoFid != 0 && (f.isoFid & 0x1F) == sfi).findFirst().orElse(null);
        }

        CardFile transactionMacFile() {
            return files.values().stream().filter(f -> f.type == TRANSACTION_MAC).findFirst().orElse(null);
        }
    }

    /** A file: type, ISO file id, communication mode, access rights and contents. */
    public static final class CardFile {
        final int isoFid;
        final int type;
        final int commMode;
        final int r, w, rw, c;
        public byte[] data;
        public int value;
        public int readCounter;
        public final List<byte[]> records = new ArrayList<>();
        boolean freeGetValue;
        int recordSize;
        int maxRecords;
        public byte[] tmKey;
        byte tmKeyVersion;

        CardFile(int isoFid, int type, int commMode, int r, int w, int rw, int c) {
            this.isoFid = isoFid;
            this.type = type;
            this.commMode = commMode;
            this.r = r;
            this.w = w;
            this.rw = rw;
            this.c = c;
        }

        /** GetFileSettings: type, option, access rights (RW|C, R|W), then the type's own fields. */
        byte[] settings() {
            byte[] common = {(byte) type, (byte) commMode, (byte) (rw << 4 | c), (byte) (r << 4 | w)};
            switch (type) {
                case DATA: return concat(common, new byte[]{(byte) data.length, (byte) (data.length >> 8), (byte) (data.length >> 16)});
                case VALUE: return concat(common, new byte[12], new byte[]{(byte) (freeGetValue ? 0x02 : 0x00)});
                case LINEAR_RECORD: return concat(common, new byte[]{(byte) recordSize, 0, 0, (byte) maxRecords, 0, 0, (byte) records.size(), 0, 0});
                default: return concat(common, new byte[]{0x02, tmKeyVersion});
            }
        }
    }

    static final class CardError extends RuntimeException {
        final int status;

        CardError(int status) {
            super(null, null, false, false);
            this.status = status;
        }
    }
}
