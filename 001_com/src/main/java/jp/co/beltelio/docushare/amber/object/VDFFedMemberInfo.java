package jp.co.beltelio.docushare.amber.object;

/**
 * One member site of a federated search, with its hit count.
 */
public interface VDFFedMemberInfo {

    public String getSiteId();

    public int getSearchCount();
}
