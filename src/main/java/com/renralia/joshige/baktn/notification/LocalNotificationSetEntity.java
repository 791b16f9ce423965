package com.renralia.joshige.baktn.notification;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Holds the message, the tag and the delay in milliseconds for one scheduled local notification.
 */
public class LocalNotificationSetEntity {

	private final String messages; // プッシュメッセージ
	private final long delay; // ディレイ時間
	private final int tag; // タグ

	/**
	 * 定数
	 */
	/** 通知日の〇日前から通知する */
	private static final int NOTIFICATION_DAY_LEG_DATE = -7;
	/** 通知時間 */
	private static final int NOTIFICATION_DAY_PUSH_TIME = 10;

	/**
	 * コンストラクタ
	 * 引数：delay
	 * @param messages プッシュメッセージ
	 * @param delay ディレイ時間
	 * @param tag タグ
	 * @throws Exception
	 */
	public LocalNotificationSetEntity(String messages, int tag, int delay) throws Exception {
		super();

		this.messages = messages;
		// ローカルプッシュで通知する秒数をミリ秒に変換
		this.delay = TimeUnit.MILLISECONDS.convert(delay, TimeUnit.SECONDS);
		this.tag = tag;
	}

	/**
	 * コンストラクタ
	 * 引数：notificationDate
	 * @param messages プッシュメッセージ
	 * @param tag タグ
	 * @param notificationDateStr プッシュ通知希望日
	 * @throws Exception
	 */
	public LocalNotificationSetEntity(String messages, int tag, String notificationDateStr) throws Exception {
		this.messages = messages;
		this.delay = getDelayTime(notificationDateStr);	// 指定日時までの時間をディレイ時間として設定
		this.tag = tag;
	}

	/**
	 * ディレイ時間取得
	 * @param notificationDateStr プッシュ通知希望日
	 * @return 指定日時までの時間
	 * @throws Exception
	 */
	private int getDelayTime(String notificationDateStr) throws Exception {
		// Returns the milliseconds from now until 10:00 on the target day. It returns 0 when now
		// is not yet inside the 7 days before that time, and isValid then fails.
		int notificationTime;
		// 通知希望日テキストが無い場合は 0 を返す
		if (notificationDateStr.equals("")) return 0;

		// 月/日の取得([月] 0～11 2桁目)
		int month = Integer.valueOf(notificationDateStr.substring(4, 6)) - 1;
		int day = Integer.valueOf(notificationDateStr.substring(6, 8));

		// 現在の時間を取得
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		// 選択された月/日の時間を取得
		int year = getYear(month, day, calendar);
		Calendar pushDate = Calendar.getInstance();
		// Only fields down to seconds are set; milliseconds keep the current instant's value.
		pushDate.set(year, month, day, NOTIFICATION_DAY_PUSH_TIME, 0, 0);

		// 通知対象日を計算する
		Calendar notificationCalendar = Calendar.getInstance();
		// 設定した日時から「NOTIFICATION_DAY_LEG_DATE」日前から通知する
		notificationCalendar = (Calendar)pushDate.clone();
		notificationCalendar.add(Calendar.DAY_OF_MONTH, NOTIFICATION_DAY_LEG_DATE);

		// 通知期間の範囲内の場合のみ通知する
		if (calendar.after(notificationCalendar)) {
			notificationTime = (int)(pushDate.getTimeInMillis() - calendar.getTimeInMillis());
		} else {
			notificationTime = 0;
		}

		return notificationTime;

	}

	/**
	 * 指定した年を算出して取得
	 * （選択した月日の現在からの年を計算する）
	 *
	 * 以下は判定を具体例をあげる
	 * （例）現在の時間が 2017/6/3(11:00) かつ
	 * 通知希望日が 6/3 の場合の通知日は
	 * 1年後(2018/6/3)
	 *
	 * （例）現在の時間が 2017/6/3(4:00) かつ
	 * 通知希望日が 6/3 の場合の通知日は
	 * 今年(2017/6/3)
	 *
	 * （例）現在の時間が 2017/6/3 かつ
	 * 通知希望日が 5/31 の場合の通知日は
	 * 1年後(2018/5/31)
	 * @param month 選択した月/日の月
	 * @param day 選択した月/日の日
	 * @param calendar 現在の日付
	 * @return 選択した月/日の年
	 */
	private int getYear(int month, int day, Calendar calendar) {
		// １年後を設定
		int year = calendar.get(Calendar.YEAR) + 1;

		// 選択した月/日が、現在日付の月と同じ場合
		if (month == calendar.get(Calendar.MONTH)) {
			// 選択された日付が、現在日付と同じ日付のとき
			// かつ、現在時間が10:00前の場合は、「今年」
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (day == calendar.get(Calendar.DAY_OF_MONTH) &&
					hour < NOTIFICATION_DAY_PUSH_TIME) {
				// 今年
				year = calendar.get(Calendar.YEAR);
				// 選択された日付が、現在日付より未来の場合は、「今年」
			} else if (calendar.get(Calendar.DAY_OF_MONTH) < day) {
				// 今年
				year = calendar.get(Calendar.YEAR);
			}
			// 選択された月が、現在の月より未来の場合は、今年
		} else if (calendar.get(Calendar.MONTH) < month) {
			// 今年
			year = calendar.get(Calendar.YEAR);
		}
		return year;
	}

	/**
	 * バリデーションチェック
	 * @return true：OK、false：NG
	 */
	public boolean isValid() {
		// A zero delay, from an empty date or a date outside the window, makes the request
		// invalid.
		if (
			!messages.equals("") &&
			delay > 0 &&
			tag >= 0
		) {
			return true;
		}else {
			return false;
		}
	}

	public String getMessages() {
		return messages;
	}

	public long getDelay() {
		return delay;
	}

	public int getTag() {
		return tag;
	}

}
