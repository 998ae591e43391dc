package jp.co.beltelio.docushare.amber;

/** One range of an HTTP Range header; -1 stands for a missing start or end. */
public class byteRange {

    public long start;
    public long end;

    public byteRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
