/*
 * Builds a dictionary of interface strings for one language when it is constructed, and serves
 * lookups from it. The constructor turns a language code into a column index, then copies that
 * column of the parallel VALUES table into a hashtable keyed by KEYS. get reads only that
 * hashtable, which is filled only in the constructor. KEYS and VALUES must keep the same order,
 * since the i-th key takes the i-th row.
 */
package com.lorrivel.paintmail.conf;

import java.util.Hashtable;

/**
 * Translator of i18n.
 *
 */
public class Translator {

	/**
	 * Column indexes into each VALUES row; their values match the positions of "en", "ja" and "de"
	 * in the constructor's code list, so the loop index can be stored directly as the language.
	 */
	protected static final int EN = 0;
	protected static final int JA = 1;
	protected static final int DE = 2;

	protected int _lang = EN;

	protected Hashtable<String, String> _dict;

	/**
	 * Entry i pairs with VALUES row i, so a new key needs a new row at the same position; if
	 * VALUES were shorter, the constructor would throw ArrayIndexOutOfBoundsException.
	 */
	protected static final String[] KEYS = {
		"email", "tab_execute", "start", "stop",
		"tab_communicate_with", "email_address",
		"tab_settings_pop", "tab_settings_smtp",
		"my_email_address", "smtp_server_address",
		"smtp_server_port", "smtp_auth", "smtp_user",
		"smtp_password", "pop_server_address",
		"pop_server_port", "pop_account", "pop_password",
		"pop_interval", "conf_dir",
		"select", "configuration", "btn_load_conf",
		"btn_save_conf", "btn_send", "btn_save",
		"btn_image", "btn_clear", "btn_whole",
		"btn_color", "btn_console", "tool_freehand",
		"tool_line", "tool_rectangle",
		"tool_fillrect", "color", "line_width",
		"force_exit", "save_confirm1", "save_confirm2",
		"load_image", "save_as", "clear_confirm1", "clear_confirm2",
		"language", "msg_specify_conf1",
		"msg_specify_conf2"
	};

	/**
	 * Each row holds three strings ordered by the EN, JA and DE columns; a row with fewer entries
	 * fails only when the missing column's language is selected.
	 */
	protected static final String[][] VALUES = {
		{"E-mail", "E-mail", "E-Mail"},
		{"Execute", "実行", "Ausführen"},
		{"Start", "スタート", "Starten"},
		{"Stop", "ストップ", "Anhalten"},
		{"Communicate with", "通信相手", "Verständigen mit"},
		{"E-mail address", "メールアドレス", "E-Mail Adresse"},
		{"POP Settings", "受信設定", "POP-Einstellungen"},
		{"SMTP Settings", "送信設定", "SMTP-Einstellungen"},
		{"My E-mail address :", "自分のメールアドレス :", "Eigene E-Mail Adresse :"},
		{"SMTP server address :", "SMTPサーバアドレス :", "SMTP Server Adresse :"},
		{"SMTP server port :", "SMTPサーバポート番号 :", "SMTP Server Port :"},
		{"SMTP-Auth", "SMTP認証", "SMTP-Auth"},
		{"user name :", "ユーザー名 :", "Kont :"},
		{"password :", "パスワード :", "Passwort :"},
		{"POP server address :", "POPサーバアドレス :", "POP Server Adresse :"},
		{"POP server port :", "POPサーバポート番号 :", "POP Server Port :"},
		{"POP account :", "POPアカウント :", "POP Kont :"},
		{"POP password :", "POPパスワード :", "POP Passwort :"},
		{"POP interval(sec) :", "POP間隔（秒） :", "POP Zeitabstand(sec) :"},
		{"Folder to save/load images :", "画像を保存するフォルダ :", "Ordner darin Bildern zu speichern:"},
		{"Select..", "参照..", "Auswählen.."},
		{"Configuration", "設 定", "Konfiguration"},
		{"Load", "読込み", "Aufladen"},
		{"Save", "保　存", "Speichern"},
		{" Send ", "送信", "Senden"},
		{" Save ", "保存", "Speichern"},
		{"Image", "画像", "Bild"},
		{"Clear", "クリア", "Ausräumen"},
		{"Whole", "丸送", "Ganze"},
		{"Color", "色", "Farbe"},
		{"Console", "コンソール", "Steuerpult"},
		{"FREEHAND", "～", "Freihand"},
		{"LINE", "／", "Linie"},
		{"RECTANGLE", "□", "Rechteck"},
		{"FILL RECT.", "■", "Rechteck Ausfüllen"},
		{"Color :", "色 :", "Farbe :"},
		{"Line width:", "線の太さ:", "Dicke der Linie"},
		{"Are you sure to force to exit?", "強制終了します。よろしいですか？", "Sind Sie sicher das zu beenden zu drängen?"},
		{"There are some data not transmitted : ", "未送信のデータがあります。:", "Es gibt Daten noch nicht abgesandt :"},
		{"If transmit them now, please click [OK]. To destroy it, please click [Cancel].",
			"今送信するときは[OK]、破棄するときは[Cancel]を押してください。",
			"Wenn Sie es jetzt senden möchten, klicken Sie [OK]. Um das zu vernichten, klicken Sie [Cancel]."},
		{"Load Image", "画像のロード", "Bild aufladen"},
		{"Save as", "保存", "Speichern"},
		{"  The target canvas won't be cleared by this operation.",
			"  この操作によって通信相手のキャンバスはクリアされません。",
			"  Bei dieser Operation wird der andere Kanvas aufgeräumt nicht."},
		{"  Still are you sure to clear?", "  それでもクリアしますか？", "  Dennoch sind Sie sicher das aufzuräumen?"},
		{"Language(Updated after reboot) :", "言語（再起動後に有効） :", "Sprache(Erneut nach den Reboot) :"},
		{"Please \"Load\" or \"Save\" the configuration file.",
			"設定ファイルの「読込み」か「保存」を行ってください。",
			"Bitte machen Sie \"Aufladen\" oder \"Speichern\" von Datei der Konfiguration."},
		{"It is required to decide the path to save images in by closing application.",
			"終了時に画像を保存するパスを決定するために必要です。",
			"Es ist erforderlich um sich zu entscheiden den Pfad darin Bildern beim Beenden zu speichern."},
	};

	/**
	 * @param lang  "en", "ja" or "de" (case-insensitive); anything else falls back to English.
	 */
	public Translator(String lang) {
		// Order must match EN, JA and DE. For example, "DE" matches index 2, so _lang becomes 2;
		// "fr" or null matches nothing and leaves English.
		final String[] langs = new String[] {"en", "ja", "de"};
		_lang = EN;
		for (int i = 0; i < langs.length; i++) {
			if (langs[i].equalsIgnoreCase(lang)) {
				_lang = i;
				break;
			}
		}
		_dict = new Hashtable<String, String>();

		for (int i = 0; i < KEYS.length; i++) {
			// Hashtable rejects null values, so a null in the chosen column throws
			// NullPointerException here; a duplicated key would keep the later row's string.
			_dict.put(KEYS[i], VALUES[i][_lang]);
		}
	}

	/**
	 * Get localized value.
	 * @param key  dictionary key
	 * @return the localized value, or the key itself if not found
	 */
	public String get(String key) {
		String value = _dict.get(key);
		// An unknown key comes back unchanged, e.g. get("unknown_label") returns "unknown_label",
		// so callers get visible text instead of null; a null key throws NullPointerException from
		// Hashtable before reaching this check.
		if (value == null) {
			value = key;
		}
		return value;
	}

}
