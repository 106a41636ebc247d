package kd.bos.entity.operate.interaction;

/** Stand-in for the platform's interaction exception: stops an operation to ask the user, carrying the interaction context. */
public class KDInteractionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final transient InteractionContext interactionContext;

    public KDInteractionException(String message, InteractionContext interactionContext) {
        super(message);
        this.interactionContext = interactionContext;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }
}
