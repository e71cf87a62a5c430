/*
 * Runs FTP over one control socket. Each synchronized operation sends a command, reads one
 * possibly multi-line reply and checks its first digit, throwing IOException with the code and
 * text on a mismatch. Each transfer opens a new passive data socket to the control host, reads it
 * to the end and closes it, then reads the completion reply. connect must succeed before any
 * command; disconnect drops the socket.
 */
package com.cysavan.smartdevice.ftp4j;

import com.cysavan.smartdevice.ftp4j.listparsers.EPLFListParser;
import com.cysavan.smartdevice.ftp4j.listparsers.NetWareListParser;
import com.cysavan.smartdevice.ftp4j.listparsers.UnixListParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FTP客户端：一条控制连接，数据走被动模式（PASV），数据连接总是连向控制连接的主机。
 * 失败的应答以 IOException 抛出，消息是应答码和应答文本。
 */
public class FTPClient {

    /**
     * Milliseconds, used as the connect timeout and as the read timeout on both control and data
     * sockets.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Matches the six-number tuple of a PASV reply; only the last two groups, the port, are used.
     */
    private static final Pattern PASV_ADDRESS = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

    // LIST 的输出依次交给这些解析器，第一个能解析的为准
    private final FTPListParser[] listParsers = {
            new UnixListParser(), new EPLFListParser(), new NetWareListParser()};

    /**
     * command treats a null socket as not connected; reader and writer wrap this socket's streams.
     */
    private Socket socket;
    private BufferedReader reader;
    private Writer writer;
    private boolean connected;

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void connect(String host, int port) throws IOException {
        if (connected) {
            throw new IllegalStateException("already connected");
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), TIMEOUT);
            s.setSoTimeout(TIMEOUT);
            socket = s;
            reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            // The greeting must be 2xx, e.g. 220; a 120 or a 421 fails the connect and closes the
            // socket.
            readReply().check(2);
            connected = true;
        } catch (IOException e) {
            close(s);
            throw e;
        }
    }

    public synchronized void login(String username, String password) throws IOException {
        Reply reply = command("USER " + username);
        // 331 asks for a password. A 230 after USER ends the login without PASS, and any non-2xx
        // reply fails the check.
        if (reply.code == 331) {
            reply = command("PASS " + password);
        }
        reply.check(2);
    }

    /**
     * 结束登录的会话，连接保留。
     */
    public synchronized void logout() throws IOException {
        // REIN resets the session to its state before USER while the socket stays open, so login
        // can follow.
        expect("REIN", 2);
    }

    public synchronized void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand && connected) {
                // If QUIT fails, the finally block still closes the socket, but the IOException
                // propagates.
                expect("QUIT", 2);
            }
        } finally {
            connected = false;
            close(socket);
            socket = null;
        }
    }

    public synchronized String currentDirectory() throws IOException {
        String text = expect("PWD", 2);
        // 257 "路径" ...，路径中的引号写作两个引号
        int start = text.indexOf('"');
        if (start < 0) {
            throw new IOException("PWD: " + text);
        }
        StringBuilder path = new StringBuilder();
        // Starts after the opening quote; a doubled quote adds one quote, and a single quote ends
        // the path. The text "/x""y" is current gives /x"y.
        for (int i = start + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    i++;
                } else {
                    return path.toString();
                }
            }
            path.append(c);
        }
        throw new IOException("PWD: " + text);
    }

    public synchronized void changeDirectory(String path) throws IOException {
        expect("CWD " + path, 2);
    }

    public synchronized void changeDirectoryUp() throws IOException {
        expect("CDUP", 2);
    }

    public synchronized FTPFile[] list() throws IOException, FTPListParseException {
        expect("TYPE A", 2);
        List<String> lines = new ArrayList<>();
        // In passive mode the client connects the data socket before sending LIST.
        Socket data = openPassive();
        try {
            // LIST must answer 1xx, e.g. 150; the final 2xx arrives only after the data has been
            // drained.
            expect("LIST", 1);
            BufferedReader in = new BufferedReader(new InputStreamReader(data.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                // Blank lines are dropped; output with only blank lines returns an empty array
                // without trying any parser.
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
        } finally {
            close(data);
        }
        // A 4xx or 5xx completion reply fails the listing even though lines were read.
        readReply().check(2);
        if (lines.isEmpty()) {
            return new FTPFile[0];
        }
        String[] list = lines.toArray(new String[0]);
        for (FTPListParser parser : listParsers) {
            try {
                return parser.parse(list);
            } catch (FTPListParseException e) {
                // 交给下一个解析器
            }
        }
        throw new FTPListParseException();
    }

    public void download(String remoteFileName, File localFile) throws IOException {
        download(remoteFileName, localFile, null);
    }

    /**
     * 以二进制方式下载；已知文件大小时按百分比报告进度。
     */
    public synchronized void download(String remoteFileName, File localFile, FTPDataTransferListener listener) throws IOException {
        expect("TYPE I", 2);
        long total = -1;
        // A non-213 reply is not treated as an error; it, or an unparsable size, leaves total at
        // -1, which turns off progress.
        Reply size = command("SIZE " + remoteFileName);
        if (size.code == 213) {
            try {
                total = Long.parseLong(size.text.trim());
            } catch (NumberFormatException e) {
                total = -1;
            }
        }
        boolean done = false;
        Socket data = openPassive();
        try {
            expect("RETR " + remoteFileName, 1);
            if (listener != null) {
                listener.started();
            }
            InputStream in = data.getInputStream();
            byte[] buffer = new byte[8192];
            long count = 0;
            int percentage = -1;
            // Creates or truncates localFile; a transfer that stops midway leaves the bytes
            // written so far.
            try (OutputStream out = new FileOutputStream(localFile)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    count += n;
                    // Reports only when the whole percentage changes. With a total of 50000, a
                    // first read of 8192 bytes reports 16.
                    if (listener != null && total > 0 && (int) (count * 100 / total) != percentage) {
                        percentage = (int) (count * 100 / total);
                        listener.transferred(percentage);
                    }
                }
            }
            // The data socket is closed before the completion reply is read; the second close in
            // finally does nothing on a closed socket.
            close(data);
            readReply().check(2);
            done = true;
        } finally {
            close(data);
            if (listener != null) {
                // A refused RETR fires failed without started; errors in TYPE, SIZE or PASV come
                // before the try and fire neither callback.
                if (done) {
                    listener.completed();
                } else {
                    listener.failed();
                }
            }
        }
    }

    private Socket openPassive() throws IOException {
        String text = expect("PASV", 2);
        Matcher m = PASV_ADDRESS.matcher(text);
        if (!m.find()) {
            throw new IOException("PASV: " + text);
        }
        // The port is p1*256 + p2, so 19,137 gives 4864 + 137 = 5001.
        int port = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
        Socket data = new Socket();
        try {
            data.connect(new InetSocketAddress(socket.getInetAddress(), port), TIMEOUT);
            data.setSoTimeout(TIMEOUT);
        } catch (IOException e) {
            close(data);
            throw e;
        }
        return data;
    }

    private String expect(String command, int replyClass) throws IOException {
        return command(command).check(replyClass).text;
    }

    private Reply command(String command) throws IOException {
        if (socket == null) {
            throw new IllegalStateException("not connected");
        }
        // Commands end in CRLF and are flushed so the server has them before the blocking read.
        writer.write(command + "\r\n");
        writer.flush();
        return readReply();
    }

    /**
     * 读一个应答，多行应答（"123-" ... "123 "）合为一个。
     */
    private Reply readReply() throws IOException {
        String line = reader.readLine();
        // A first line must be a three-digit code, either alone or followed by a space or hyphen;
        // anything else, or end of stream, throws.
        if (line == null || !line.matches("\\d{3}([ -].*)?")) {
            throw new IOException("bad reply: " + line);
        }
        String code = line.substring(0, 3);
        StringBuilder text = new StringBuilder(line.length() > 4 ? line.substring(4) : "");
        if (line.length() > 3 && line.charAt(3) == '-') {
            do {
                line = reader.readLine();
                if (line == null) {
                    throw new IOException("connection closed");
                }
                // Lines are joined with newlines, and only the closing "code " line has its code
                // removed. "211-Features", " UTF8", "211 End" give "Features\n UTF8\nEnd".
                text.append('\n').append(line.startsWith(code + " ") ? line.substring(4) : line);
            } while (!line.startsWith(code + " "));
        }
        return new Reply(Integer.parseInt(code), text.toString());
    }

    private static class Reply {
        final int code;
        final String text;

        Reply(int code, String text) {
            this.code = code;
            this.text = text;
        }

        Reply check(int replyClass) throws IOException {
            if (code / 100 != replyClass) {
                throw new IOException(code + " " + text);
            }
            return this;
        }
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // 已关闭
            }
        }
    }
}
