/*
 * Declares an empty package-private class with no members or behavior.
 */
package jp.co.beltelio.docushare.util;

class ProcessUtil$1 {
}
