/*
 * Turns EPLF listing lines into FTPFile objects. Each line must start with '+', followed by
 * comma-separated facts up to the first tab, and then the file name after it. parse reads the
 * facts for size, modification time and the directory mark, then builds one FTPFile per input line
 * in the same order. main runs it on two sample lines.
 */
package com.cysavan.smartdevice.ftp4j.listparsers;

import com.cysavan.smartdevice.ftp4j.FTPFile;
import com.cysavan.smartdevice.ftp4j.FTPListParseException;
import com.cysavan.smartdevice.ftp4j.FTPListParser;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * 处理一个遵从<i>EPLF (Easily Parsed File List Format, 易于文件列表格式) </i>列表的
 * FTP <code>list</code> 命令输出的类实现。
 *
 */
public class EPLFListParser implements FTPListParser {

    public static void main(String[] args) throws Throwable {
        String[] lists = new String[] { "+i8388621.29609,m824255902,/,\tdev",
                "+i8388621.44468,m839956783,r,s10376,\tRFCEPLF" };
        FTPFile[] list = new EPLFListParser().parse(lists);
        for (int i=0;i<list.length;i++)
            System.out.println(list[i]);
    }

    public EPLFListParser() {
    }

    /**
     * 以<i>EPLF格式</i>解析LIST命令的输出。
     *
     * @param list 多行<code>list</code>命令的输出
     * @return 根据<code>list</code>描述的可用文件集
     */
    @Override
    public FTPFile[] parse(String[] list) throws FTPListParseException {
        int len = list.length;
        // Allocated only once the first line parses, so an empty list returns null rather than an
        // empty array.
        FTPFile[] files = null;
        for (int i = 0; i < len; i++) {
            String line = list[i];

            // 一行必须以一个 '+' 字符开始
            if (line.charAt(0) != '+')
                throw new FTPListParseException();

            // 找到第一个 '\t' 字符
            int tab = line.indexOf('\t');
            // A line without a tab has no name part; it throws and aborts the whole parse.
            if (tab == -1)
                throw new FTPListParseException();

            // 提取 <facts></facts> 和 <file-name></file-name>
            String facts = line.substring(1, tab);
            // The name is everything after the first tab, so any later tabs stay in the name.
            String name = line.substring(tab + 1, line.length());

            // 解析 facts 从其中获取文件类型、大小和修改时间
            Date modified = null;
            long size = 0;
            int type = FTPFile.TYPE_FILE;
            // For "+i8388621.44468,m839956783,r,s10376,\tRFCEPLF" the tokens are i8388621.44468,
            // m839956783, r and s10376: size becomes 10376, the type stays file and the i token is
            // ignored.
            StringTokenizer st = new StringTokenizer(facts, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                int tokenLen = token.length();
                if (tokenLen <= 0)
                    continue;

                // One-letter facts carry no value; only "/" changes anything, marking a directory,
                // while others such as "r" are skipped.
                if (tokenLen == 1) {
                    if (token.equals("/"))
                        type = FTPFile.TYPE_DIRECTORY;
                    continue;
                }

                char first = token.charAt(0);
                String fact = token.substring(1, tokenLen);
                // An unparsable number is swallowed, leaving size at 0 or modified null for that
                // line.
                try {
                    if (first == 's') {
                        size = Long.parseLong(fact);
                    } else if (first == 'm') {
                        // first calculate values in seconds, then convert to millis
                        long seconds = Long.parseLong(fact);
                        // For example, m839956783 becomes 839956783000 ms.
                        modified = new Date(seconds * 1000);
                    }
                } catch (Throwable t) {
                }
            }

            if (files == null)
                files = new FTPFile[len];

            // 创建文件对象
            files[i] = new FTPFile();
            files[i].setName(name);
            files[i].setModifiedDate(modified);
            files[i].setSize(size);
            files[i].setType(type);
        }

        return files;
    }

}
