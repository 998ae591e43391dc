package jp.co.beltelio.docushare.amber.command;

public interface WebCommand {
}
