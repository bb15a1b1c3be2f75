package pa;

/**
 * How long a Source or Sink may wait. The stream-backed ones never time out on their own: the
 * stream or socket they wrap sets its own limits.
 */
public class Timeout {
}
