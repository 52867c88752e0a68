/*
 * Holds the application's settings in one static Properties table shared by all methods, with the
 * absolute path of the last file read or written and a modified flag. Settings move between the
 * option panels and the table through resetData and updateConfData. They move between the table
 * and storage through loadConf and saveConf: an XML properties file, or, in applet mode, an HTTP
 * GET carrying THETIS_KEYS. The password keys in CRYPT_KEYS are run through inEnigma only on the
 * copy written to a file, and through outEnigma when a file is read or put receives them. saveConf
 * runs updateConfData first, so the panels decide what is saved.
 */
package com.lorrivel.paintmail.conf;

import com.lorrivel.paintmail.main.AppStatusObserver;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.net.http.HttpClient;
import com.lorrivel.paintmail.tabs.OptSettingsPopPanel;
import com.lorrivel.paintmail.tabs.OptSettingsSmtpPanel;
import com.lorrivel.paintmail.tabs.OptToAdrPanel;
import com.lorrivel.paintmail.util.DialogOwner;
import com.lorrivel.paintmail.util.ShinToolkit;
import com.lorrivel.paintmail.util.filters.ConfFileFilter;

import java.awt.FileDialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Configuration property manager.
 */
public class ConfManager {

    /** default conf file-name. */
    public static final String CONF_NAME_DEFAULT = "PaintMail.conf";

    /** configuration file path. */
    private static String _fileName = null;

    /** flag for modification. */
    private static boolean _modified = false;

    /** properties. */
    private static Properties _properties = null;

    /**
     * Property names used in the file and the table; THETIS_KEYS lists the same ones as KEYS
     * except KEY_LANG, so applet saves leave the language out.
     */
    public static final String KEY_SMTP_SENDER_ADR = "smtpSenderAddress";
    public static final String KEY_SMTP_SRV_ADR    = "smtpServerAddress";
    public static final String KEY_SMTP_SRV_PORT   = "smtpServerPort";
    public static final String KEY_SMTP_AUTH       = "smtpAuth";
    public static final String KEY_SMTP_USER       = "smtpUser";
    public static final String KEY_SMTP_PASSWORD   = "smtpPassword";

    public static final String KEY_POP_SRV_ADR  = "popServerAddress";
    public static final String KEY_POP_SRV_PORT = "popServerPort";
    public static final String KEY_POP_USER     = "popUser";
    public static final String KEY_POP_PASSWORD = "popPassword";
    public static final String KEY_POP_INTERVAL = "popInterval";

    public static final String KEY_TO_ADDRESSES = "toAddresses";
    
    public static final String KEY_CONF_DIR     = "confDir";
    
    public static final String KEY_LANG     = "lang";

    /** keys for saving */
    public static final String[] KEYS = {
            KEY_CONF_DIR,
            KEY_SMTP_SENDER_ADR,
            KEY_SMTP_SRV_ADR,
            KEY_SMTP_SRV_PORT,
            KEY_SMTP_AUTH,
            KEY_SMTP_USER,
            KEY_SMTP_PASSWORD,
            KEY_POP_SRV_ADR,
            KEY_POP_SRV_PORT,
            KEY_POP_USER,
            KEY_POP_PASSWORD,
            KEY_POP_INTERVAL,
            KEY_TO_ADDRESSES,
            KEY_LANG
    };

    /** keys for encryption */
    public static final String[] CRYPT_KEYS = {
            KEY_SMTP_PASSWORD,
            KEY_POP_PASSWORD
    };

    /** keys for THETIS */
    public static final String[] THETIS_KEYS = {
            KEY_CONF_DIR,
            KEY_SMTP_SENDER_ADR,
            KEY_SMTP_SRV_ADR,
            KEY_SMTP_SRV_PORT,
            KEY_SMTP_AUTH,
            KEY_SMTP_USER,
            KEY_SMTP_PASSWORD,
            KEY_POP_SRV_ADR,
            KEY_POP_SRV_PORT,
            KEY_POP_USER,
            KEY_POP_PASSWORD,
            KEY_POP_INTERVAL,
            KEY_TO_ADDRESSES
    };

    /**
     * Paired characters for a substitution over the hex text: inEnigma turns each in[i] into
     * out[i] in index order, and outEnigma turns out[i] back into in[i].
     */
    private static final byte[] in  = { 0x62, 0x65, 0x64, 0x61, 0x66, 0x63 };
    private static final byte[] out = { 0x40, 0x3b, 0x3a, 0x7d, 0x28, 0x21 };

    /**
     * the method to 'encrypt' the passed string.
     * @param str the string to be encrypted.
     */
    public static String inEnigma(String str) {
        String encoded = "";
        // getBytes uses the platform default charset, and bytes are taken last to first, so the
        // hex runs in reverse; outEnigma prepends each decoded character to restore the order.
        byte[] bstr = str.getBytes();
        for (int i = bstr.length-1; i >= 0; i--) {
            int n = (int)(bstr[i]);

            // ascii code for display-able characters starts from the 32.
            n -= (int)' ';
            // offset 18
            n += 0x12;

            // Each byte b becomes b - 32 + 18: 'A' (65) gives 51, hex "33", and a space gives 18,
            // "12". Bytes 14 to 29 give one digit, padded below; bytes under 14, including every
            // negative byte, give a negative n and eight hex digits.
            String hex = Integer.toHexString(n);
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            encoded += hex;
        }
        for (int i = 0; i < in.length; i++) {
            encoded = encoded.replace((char)in[i], (char)out[i]);
        }
        return encoded;
    }

    /**
     * the method to 'decrypt' the passed string.
     * @param str the string to be decrypted.
     */
    public static String outEnigma(String str) {
        try {
            String decoded = "";
            // The substitution is undone first so that each two-character slice parses as hex.
            for (int i = 0; i < in.length; i++) {
                str = str.replace((char)out[i], (char)in[i]);
            }
            // Each pair reverses inEnigma's arithmetic: "33" is 51, minus 18 plus 32 is 65, 'A'.
            // An odd length makes substring throw and a non-hex pair makes parseInt throw; both
            // land in the catch.
            for (int i = 0; i < str.length(); i+=2) {
                String sub = str.substring(i, i+2);
                int n = Integer.parseInt(sub, 16);

                // offset 18
                n -= 0x12;

                // ascii code for display-able characters starts from the 32.
                n += (int)' ';
                // Each value is rebuilt as one byte decoded with the platform default charset.
                byte[] ba = new byte[1];
                ba[0] = (byte)n;
                String s = new String(ba);
                decoded = s + decoded;
            }
            return decoded;
        }
        catch (Throwable t) {
            // not decodable; fall through and return the input
        }
        // Reached only after a failure, when str has already had the reverse substitution applied.
        return str;
    }

    /**
     * @return the modification status.
     */
    public static boolean isModified() {
        return _modified;
    }

    /**
     * @param modified the modification status to set.
     */
    public static void setModified(boolean modified) {
        _modified = modified;
        // Unlike _put, which sets the flag directly, this also notifies AppStatusObserver.
        AppStatusObserver.update();
    }

    /**
     * @return the file name.
     */
    public static String getFileName() {
        return _fileName;
    }

    /**
     * @return the configuration file directory.
     */
    public static String getConfDir() {
        // In applet mode the directory comes from the POP settings panel; otherwise it is the
        // parent of the last loaded or saved file, or "" when there is none.
        if (PaintMail.isApplet()) {
            return OptSettingsPopPanel.getConfDir();
        }
        else if (_fileName != null) {
            return new File(_fileName).getParent();
        }
        return "";
    }

    /**
     * @return To addresses split from the ','-separated list.
     */
    public static String[] getToAdrArray() {
        if (_properties == null) {
            return null;
        }
        String toAdresses = (String)_properties.get(KEY_TO_ADDRESSES);
        if (toAdresses != null && toAdresses.length()>0) {
            // String.split drops trailing empty strings: "a,,b" gives three entries, "a,b," gives
            // two. A missing or empty value, or no table at all, gives null.
            return toAdresses.split(",");
        }
        return null;
    }

    /**
     * Puts the value for the key.
     * @param key the key of the value.
     * @param value the value to put.
     */
    public static void put(String key, String value) {
        // Keys that ShinToolkit.getNextIdx finds at a non-negative index of CRYPT_KEYS are stored
        // after outEnigma, the same transform decryptProp applies after loading.
        if (ShinToolkit.getNextIdx(key, CRYPT_KEYS, 0) >= 0) {
            value = outEnigma(value);
        }
        _put(key, value);
    }

    /**
     * Puts the value for the key.
     * @param key the key of the value.
     * @param value the value to put.
     */
    protected static void _put(String key, String value) {
        if (key != null && value != null) {
            // The table is created on first write, so get and getToAdrArray return null until
            // something is stored or loaded.
            if (_properties == null) {
                _properties = new Properties();
            }
            // Properties.put returns the previous value, so the flag is set only when the value is
            // new or different; this path never clears it.
            if (!value.equals(_properties.put(key, value))) {
                _modified = true;
            }
        }
    }

    /**
     * Gets the value for the key.
     * @param key the key of the value to get.
     */
    public static String get(String key) {
        if (_properties != null) {
            return (String)_properties.get(key);
        }
        return null;
    }

    /**
     * Loads a configuration file.
     * @throws ConfFileException
     * @return true if the configuration is changed.
     */
    public static boolean loadConf() throws ConfFileException {
        boolean ret = false;

        // Popup dialog box for selecting file
        DialogOwner owner = new DialogOwner();
        // The modal dialog blocks until closed; a cancel leaves getFile null, and the method
        // returns false without touching the settings.
        FileDialog dialog = new FileDialog(owner,
                PaintMail.t("btn_load_conf"), FileDialog.LOAD);
        dialog.setFilenameFilter(new ConfFileFilter());
        dialog.setVisible(true);
        String filePath = dialog.getFile();
        String dirPath = dialog.getDirectory();
        owner.dispose();

        // load the selected config file
        if (filePath != null) {
            loadConf(dirPath + filePath);
            // true means the file was read and replaced the table; a read failure propagates as
            // ConfFileException before this line.
            ret = true;
        }

        return ret;
    }

    /**
     * Loads a configuration file.
     * @param path file path.
     * @throws ConfFileException
     */
    public static void loadConf(String path) throws ConfFileException {
        if (path == null) {
            return;
        }
        // XML file; one that can't be read leaves the configuration and its file as they were.
        Properties properties = new Properties();
        // This local in hides the static substitution table inside the try block only.
        try (InputStream in = new FileInputStream(path)) {
            properties.loadFromXML(in);
        }
        catch (IOException ioe) {
            throw new ConfFileException(ioe.toString());
        }
        // The modified flag is left as it was, and the panels are not updated here; resetData does
        // that.
        _fileName = new File(path).getAbsolutePath();
        _properties = decryptProp(properties);
    }

    /**
     * Resets all data of the panels.
     * @throws ConfFileException
     */
    public static void resetData() throws ConfFileException {
        // Reset all data
        OptSettingsPopPanel.setConfDir(get(KEY_CONF_DIR));
        OptSettingsSmtpPanel.setSenderAdr(get(KEY_SMTP_SENDER_ADR));
        OptSettingsSmtpPanel.setSmtpSrvAdr(get(KEY_SMTP_SRV_ADR));
        OptSettingsSmtpPanel.setSmtpSrvPort(get(KEY_SMTP_SRV_PORT));
        OptSettingsSmtpPanel.setSmtpAuth(get(KEY_SMTP_AUTH));
        OptSettingsSmtpPanel.setSmtpUser(get(KEY_SMTP_USER));
        OptSettingsSmtpPanel.setSmtpPassword(get(KEY_SMTP_PASSWORD));
        OptSettingsPopPanel.setPopSrvAdr(get(KEY_POP_SRV_ADR));
        OptSettingsPopPanel.setPopSrvPort(get(KEY_POP_SRV_PORT));
        OptSettingsPopPanel.setPopUser(get(KEY_POP_USER));
        OptSettingsPopPanel.setPopPassword(get(KEY_POP_PASSWORD));
        OptSettingsPopPanel.setPopInterval(get(KEY_POP_INTERVAL));
        OptSettingsPopPanel.setLanguage(get(KEY_LANG));
        // Only address entries 0 to length-1 are set; the panel's later entries are not touched.
        String[] toAdresses = getToAdrArray();
        for (int i=0 ; toAdresses!=null && i<toAdresses.length ; i++) {
            OptToAdrPanel.setToAdr(i, toAdresses[i]);
        }
        // Freshly loaded panel values count as unmodified, and setModified also notifies
        // AppStatusObserver.
        setModified(false);
    }

    /**
     * Updates the configuration data by panels.
     */
    public static void updateConfData() {
        // Panel values go through _put, not put, so passwords are stored as the panel returns
        // them; a null from a getter leaves the old value in place.
        _put(KEY_CONF_DIR, OptSettingsPopPanel.getConfDir());
        _put(KEY_SMTP_SENDER_ADR, OptSettingsSmtpPanel.getSenderAdr());
        _put(KEY_SMTP_SRV_ADR, OptSettingsSmtpPanel.getSmtpSrvAdr());
        _put(KEY_SMTP_SRV_PORT, OptSettingsSmtpPanel.getSmtpSrvPort());
        _put(KEY_SMTP_AUTH, OptSettingsSmtpPanel.getSmtpAuth());
        _put(KEY_SMTP_USER, OptSettingsSmtpPanel.getSmtpUser());
        _put(KEY_SMTP_PASSWORD, OptSettingsSmtpPanel.getSmtpPassword());
        _put(KEY_POP_SRV_ADR, OptSettingsPopPanel.getPopSrvAdr());
        _put(KEY_POP_SRV_PORT, OptSettingsPopPanel.getPopSrvPort());
        _put(KEY_POP_USER, OptSettingsPopPanel.getPopUser());
        _put(KEY_POP_PASSWORD, OptSettingsPopPanel.getPopPassword());
        _put(KEY_POP_INTERVAL, OptSettingsPopPanel.getPopInterval());
        _put(KEY_LANG, OptSettingsPopPanel.getLanguage());

        // To addresses
        String toAdresses = "";
        int num = OptToAdrPanel.getToAdrNum();
        for (int i=0 ; i<num ; i++) {
            String toAdr = OptToAdrPanel.getToAdr(i);
            if (toAdr == null) {
                toAdr = "";
            }
            // The comma is added only once the string is non-empty, so leading empty addresses
            // vanish: ["", "b"] gives "b", while ["a", "", "c"] gives "a,,c".
            if (toAdresses.length() > 0) {
                toAdresses += ",";
            }
            toAdresses += toAdr;
        }
        // This value is never null, so the table always exists after updateConfData.
        _put(KEY_TO_ADDRESSES, toAdresses);
    }

    /**
     * Saves a configuration file.
     * @throws ConfFileException 
     */
    public static void saveConf() throws ConfFileException {

        // Update config data
        updateConfData();

        // Save config file
        if (PaintMail.isApplet()) {
            // Applet mode never writes a file and changes neither _fileName nor the modified flag.
            _saveThetis();
        }
        else {
            // The first save asks for a path; later saves overwrite the last loaded or saved file
            // without asking.
            if (_fileName == null) {
                // new configuration
                _saveFile();
            }
            else {
                // overwrite the configuration
                _saveFile(_fileName);
            }
        }
    }

    protected static void _saveThetis() throws ConfFileException {
        try {
            String url = PaintMail.getPaintMailUrl();
            // The first pair follows the base URL with no separator, and "&" precedes every later
            // key even when its value is null, so a missing value leaves "&&". Values are
            // URL-encoded as UTF-8, passwords in the form held in the table.
            for (int i=0 ; i<THETIS_KEYS.length ; i++) {
                if (i > 0) {
                    url += "&";
                }
                String val = (String)_properties.get(THETIS_KEYS[i]);
                if (val != null) {
                    url += "paintmail[" + THETIS_KEYS[i] + "]="
                            + URLEncoder.encode(val, "UTF-8");
                }
            }
            HttpClient hc = new HttpClient();
            hc.get(url);
        }
        catch (Throwable t) {
            // Any failure, including one while building the URL, is rethrown carrying its toString
            // text.
            throw new ConfFileException(t.toString());
        }
    }

    protected static void _saveFile() throws ConfFileException {
        DialogOwner owner = new DialogOwner();
        FileDialog dialog = new FileDialog(owner,
                "Save as", FileDialog.SAVE);
        // A cancel saves nothing and leaves _fileName unchanged.
        dialog.setFile(ConfManager.CONF_NAME_DEFAULT);
        dialog.setFilenameFilter(new ConfFileFilter());
        dialog.setVisible(true);
        String filePath = dialog.getFile();
        String dirPath = dialog.getDirectory();
        owner.dispose();

        // save to the selected config file
        if (filePath != null) {
            _saveFile(dirPath + filePath);
        }
    }

    protected static void _saveFile(String path) throws ConfFileException {
        if (path == null) {
            return;
        }
        // Only a clone is encoded, so the table keeps its passwords unencoded after saving.
        Properties crypt = encryptProp(_properties);
        try {
            OutputStream out = new FileOutputStream(path);
            crypt.storeToXML(out, "PaintMail Properties");
            out.close();
        }
        catch (IOException ioe) {
            throw new ConfFileException(ioe.toString());
        }
        // The path and the cleared flag are set only after storeToXML and close return; an
        // IOException leaves both as they were.
        _fileName = new File(path).getAbsolutePath();
        setModified(false);
    }

    /**
     * encrypts the properties for saving.
     * @param source properties source.
     */
    public static Properties encryptProp(Properties source) {
        if (source == null) {
            return null;
        }
        // The clone is shallow, but only String values are replaced, so source is unchanged;
        // password keys absent from source stay absent.
        Properties dest = (Properties)source.clone();
        for (int i=0 ; i<CRYPT_KEYS.length ; i++) {
            String val = (String)dest.get(CRYPT_KEYS[i]);
            if (val != null) {
                dest.put(CRYPT_KEYS[i], inEnigma(val));
            }
        }
        return dest;
    }

    /**
     * decrypts the loaded properties.
     * @param source encrypted properties.
     */
    public static Properties decryptProp(Properties source) {
        if (source == null) {
            return null;
        }
        // Mirror of encryptProp: a value that fails to decode is kept with only the reverse
        // substitution applied.
        Properties dest = (Properties)source.clone();
        for (int i=0 ; i<CRYPT_KEYS.length ; i++) {
            String val = (String)dest.get(CRYPT_KEYS[i]);
            if (val != null) {
                dest.put(CRYPT_KEYS[i], outEnigma(val));
            }
        }
        return dest;
    }

}
