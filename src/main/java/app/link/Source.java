package app.link;

/**
 * The link's source; nothing calls its members yet, so it declares none.
 */
public interface Source {
}
