package com.cysavan.smartdevice.ftp4j.extrecognizers;

import com.cysavan.smartdevice.ftp4j.FTPTextualExtensionRecognizer;

import java.util.ArrayList;

/**
 * 这是一个参数化的<i>textual extension recognizer</i>。用一个<i>extensions</i>数组的构造函数
 * 来定义匹配<i>textual extensions</i>。支持大小写不敏感的<i>file extensions</i>。
 *
 */
public class ParametricTextualExtensionRecognizer implements FTPTextualExtensionRecognizer {

    // 这是一个包含所有已经注册的<i>extensions</i>的<code>ArrayList</code>。
    private ArrayList exts;

    /**
     * 创建一个新的、空的<code>ParametricTextualExtensionRecognizer</code>。
     */
    public ParametricTextualExtensionRecognizer() {
        exts = new ArrayList();
    }

    /**
     * 向仓库中增加一个新的<code>extension</code>。
     *
     * @param ext the new <code>extension</code> (everything after the last <code>.</code>)
     */
    public void addExtension(String ext) {
        // A null extension throws NullPointerException at toLowerCase.
        synchronized(exts) {
            // Stored lowercase; isTextualExt does not convert its argument, so only a lowercase
            // query matches.
            ext = ext.toLowerCase();
            // Duplicates are kept; removeExtension drops only one occurrence per call.
            exts.add(ext);
        }
    }

    /**
     * 返回以<code>String[]</code>形式注册的所有<code>extensions</code>。
     *
     * @return all recognized <i>textual</i> <code>extensions</code>.
     */
    public String[] getExtensions() {
        synchronized(exts) {
            int count = exts.size();
            // Returns a copy taken under the lock, so later adds or removes do not change it.
            String[] extensions = new String[count];
            for (int i = 0; i < count; i++)
                extensions[i] = (String) exts.get(i);
            return extensions;
        }
    }

    /**
     * 如果这个<code>file extension</code>对应一个<i>textual file</i>，则返回<code>true</code>。
     *
     * @param ext the <code>extension</code> (everything after the last <code>.</code>)
     * @return <code>true</code> 如果这个后缀映射到一个<i>textual file</i>.
     */
    @Override
    public boolean isTextualExt(String ext) {
        synchronized(exts) {
            return exts.contains(ext);
        }
    }

    /**
     * 从仓库中移除一个已经注册的<i>file extension</i>。
     *
     * @param ext the<code>extension</code> (everything after the last<code>.</code>)
     */
    public void removeExtension(String ext) {
        synchronized(exts) {
            // Lowercased to match the stored form; an extension that is not registered is ignored.
            ext = ext.toLowerCase();
            exts.remove(ext);
        }
    }

    /**
     * 创建一个新的<code>ParametricTextualExtensionRecognizer</code>，用一个<code>extensions</code>
     * 数组来定义一个<i>file extensions</i>仓库用于识别。
     *
     * @param extensions an array of <i>file extensions</i>
     */
    public ParametricTextualExtensionRecognizer(String[] extensions) {
        exts = new ArrayList();
        int len = extensions.length;
        for (int i = 0; i < len; i++)
            addExtension(extensions[i]);
    }

    /**
     * 创建一个新的<code>ParametricTextualExtensionRecognizer</code>，用一个 <code>ArrayList</code>
     * 来定义一个<i>file extensions</i>的仓库用于识别。
     *
     * @param extensions an <code>ArrayList</code> containing <code>String</code>s that are <i>file
     * extensions</i>
     */
    public ParametricTextualExtensionRecognizer(ArrayList extensions) {
        exts = new ArrayList();
        int count = extensions.size();
        for (int i = 0; i < count; i++) {
            Object o = extensions.get(i);
            // Elements that are not Strings, including null, are skipped.
            if (o instanceof String)
                addExtension((String) o);
        }
    }

}
