package jp.co.beltelio.docushare.amber.command;

public class ApplyAddEvent {
}
