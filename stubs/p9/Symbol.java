package p9;

/**
 * Stand-in for the coroutine library's marker object: a unique value with a readable name.
 */
public final class Symbol {
    private final String symbol;

    public Symbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return '<' + symbol + '>';
    }
}
