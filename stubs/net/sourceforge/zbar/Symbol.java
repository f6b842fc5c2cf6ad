// Stand-in for the ZBar symbol: one decoded barcode's text.
package net.sourceforge.zbar;

/**
 * A decoded barcode.
 */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
