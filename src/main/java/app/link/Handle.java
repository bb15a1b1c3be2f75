package app.link;

/**
 * The link's handle; nothing calls its members yet, so it declares none.
 */
public interface Handle {
}
