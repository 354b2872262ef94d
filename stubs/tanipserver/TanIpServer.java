// Stand-in for the TanIP server the app exports files to and imports files from (transfer/tanIP/*), written from the app's client code.
package tanipserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on loopback and answers the app's lock-step requests, one packet per request:
 * upload (C_Requ_SndFileHD, C_Requ_SndFileDat..., C_Conf_SndFileEnd) stores the file under the
 * folder, download (C_Requ_RecFileHD, C_Requ_RecFileDat...) serves a file from it. Packets are
 * "§cmd[=data]$" in windows-1252; data escapes a character as '%' plus six decimal digits.
 * Anything it cannot do is answered with "S_Deny_<field 2 of the request>=<text>".
 */
public class TanIpServer implements AutoCloseable {
    static final char STX = '\u00A7', ETX = '$', DATASEP = '=', DATAESCAPE = '%';
    static final Charset CHARSET = Charset.forName("windows-1252");
    static final int CHUNK = 40960;

    private final int port;
    private final File folder;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile ServerSocket serverSocket;
    private Thread thread;

    public TanIpServer(int port, File folder) {
        this.port = port;
        this.folder = folder;
    }

    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        thread = new Thread(this::acceptLoop, "TanIpServer-" + getPort());
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void close() {
        stop();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                clients.add(socket);
                Thread t = new Thread(() -> serve(socket), "TanIpServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    /** One session: reads packets until EOF, answers each request. Sends nothing unasked. */
    private void serve(Socket socket) {
        Session session = new Session();
        StringBuilder cmd = new StringBuilder(), data = new StringBuilder();
        int state = 0; // 0 wait for STX, 1 read cmd, 2 read data
        byte[] buf = new byte[65536];
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                for (char c : new String(buf, 0, n, CHARSET).toCharArray()) {
                    if (state == 0) {
                        if (c == STX) {
                            state = 1;
                            cmd.setLength(0);
                            data.setLength(0);
                        }
                    } else if (c == ETX) {
                        state = 0;
                        String answer = session.handle(cmd.toString(), data.toString());
                        if (answer != null) {
                            out.write(answer.getBytes(CHARSET));
                            out.flush();
                        }
                    } else if (state == 1 && c == DATASEP) {
                        state = 2;
                    } else {
                        (state == 1 ? cmd : data).append(c);
                    }
                }
            }
        } catch (IOException e) {
            // connection dropped or closed by stop()
        } finally {
            clients.remove(socket);
        }
    }

    /** State of one connection: the upload or download in progress. */
    private class Session {
        File uploadFile;
        long uploadSize;
        String uploadMd5;
        ByteArrayOutputStream uploadData;
        byte[] downloadData;
        int downloadPos;

        /** Returns the answer packet, or null where the client reads none (Conf/Deny from it). */
        String handle(String cmd, String rawData) {
            String[] f = cmd.split("_", -1);
            String name = f.length > 2 ? f[2] : "";
            String data = unpack(rawData);
            if (f.length < 2 || !f[1].equalsIgnoreCase("Requ")) {
                if (cmd.equalsIgnoreCase("C_Conf_SndFileEnd")) finishUpload();
                else if (cmd.equalsIgnoreCase("C_Conf_RecFileEnd")) downloadData = null;
                else if (f.length > 1 && f[1].equalsIgnoreCase("Deny"))
                    log("client denied " + name + ": " + data);
                return null;
            }
            try {
                switch (cmd.toUpperCase(Locale.ROOT)) {
                    case "C_REQU_SNDFILEHD": {
                        uploadData = null;
                        String[] h = data.split(";", -1);
                        if (h.length < 4) return deny(name, "Head needs dir;name;size;md5");
                        uploadFile = resolve(h[0], h[1]);
                        if (uploadFile == null) return deny(name, "Invalid remote path: " + h[0] + ";" + h[1]);
                        uploadSize = Long.parseLong(h[2]);
                        uploadMd5 = h[3];
                        uploadData = new ByteArrayOutputStream();
                        return packet("S_Conf_SndFileHD", "");
                    }
                    case "C_REQU_SNDFILEDAT":
                        if (uploadData == null) return deny(name, "No upload in progress");
                        uploadData.write(fromHex(data));
                        return packet("S_Conf_SndFileDat", "");
                    case "C_REQU_RECFILEHD": {
                        downloadData = null;
                        String[] h = data.split(";", -1);
                        File file = h.length < 2 ? null : resolve(h[0], h[1]);
                        if (file == null || !file.isFile()) return deny(name, "File not found: " + data);
                        downloadData = Files.readAllBytes(file.toPath());
                        downloadPos = 0;
                        return packet("S_Conf_RecFileHD", downloadData.length + ";" + md5(downloadData));
                    }
                    case "C_REQU_RECFILEDAT": {
                        if (downloadData == null || downloadPos >= downloadData.length)
                            return deny(name, "No download data left");
                        int len = Math.min(CHUNK, downloadData.length - downloadPos);
                        String hex = toHex(downloadData, downloadPos, len);
                        downloadPos += len;
                        return packet("S_Conf_RecFileDat", hex);
                    }
                    default:
                        return deny(name, "Not supported: " + cmd);
                }
            } catch (IOException | IllegalArgumentException e) {
                return deny(name, e.toString());
            }
        }

        /** The client reads no answer to the end packet, so a mismatch can only be logged. */
        void finishUpload() {
            if (uploadData == null) return;
            byte[] bytes = uploadData.toByteArray();
            uploadData = null;
            String md5 = md5(bytes);
            if (bytes.length != uploadSize || !md5.equalsIgnoreCase(uploadMd5)) {
                log("upload " + uploadFile + " rejected: got " + bytes.length + " bytes, md5 " + md5
                        + "; announced " + uploadSize + " bytes, md5 " + uploadMd5);
                return;
            }
            try {
                uploadFile.getParentFile().mkdirs();
                Files.write(uploadFile.toPath(), bytes);
                log("received " + uploadFile + " (" + bytes.length + " bytes)");
            } catch (IOException e) {
                log("upload " + uploadFile + " not written: " + e);
            }
        }
    }

    /** The file for remote dir and name inside the folder, or null if it would lie outside. */
    File resolve(String dir, String name) throws IOException {
        if (name.isEmpty()) return null;
        File root = folder.getCanonicalFile();
        File file = new File(new File(root, dir), name).getCanonicalFile();
        return file.toPath().startsWith(root.toPath()) && !file.equals(root) ? file : null;
    }

    static String deny(String command, String text) {
        return packet("S_Deny_" + command, text);
    }

    static String packet(String cmd, String data) {
        return data.isEmpty() ? STX + cmd + ETX : STX + cmd + DATASEP + pack(data) + ETX;
    }

    /** As the app packs: 32..128 except % $ § and \r pass, the rest become %NNNNNN. */
    static String pack(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if ((c >= 32 && c <= 128 && c != DATAESCAPE && c != ETX && c != STX) || c == '\r') sb.append(c);
            else sb.append(DATAESCAPE).append(String.format("%06d", (int) c));
        }
        return sb.toString();
    }

    /** '%' plus exactly six digits becomes that char; any other '%' stays. */
    static String unpack(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == DATAESCAPE && i + 7 <= s.length() && s.substring(i + 1, i + 7).chars().allMatch(Character::isDigit)) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 7)));
                i += 6;
            } else sb.append(c);
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("Odd hex length " + hex.length());
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("Bad hex at " + 2 * i);
            b[i] = (byte) (hi << 4 | lo);
        }
        return b;
    }

    static String toHex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = off; i < off + len; i++) sb.append(String.format("%02X", b[i] & 0xff));
        return sb.toString();
    }

    static String md5(byte[] b) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(b);
            return toHex(d, 0, d.length).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void log(String text) {
        System.out.println("TanIpServer: " + text);
    }

    public static void main(String[] args) throws Exception {
        TanIpServer server = new TanIpServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("TanIpServer listening on port " + server.getPort() + ", folder " + server.folder.getAbsolutePath());
        server.thread.join();
    }
}
