package jp.co.beltelio.docushare.amber;

public class SessionDataManager {
}
