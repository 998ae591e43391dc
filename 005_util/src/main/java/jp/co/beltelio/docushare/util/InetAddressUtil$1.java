package jp.co.beltelio.docushare.util;

/* synthetic class */
class InetAddressUtil$1
{
}
