package tv.accedo.astro.repository;

/**
 * Static access to the shared repositories for code that is not injected.
 */
public final class RepositoryProvider {

    private RepositoryProvider() {
    }

    public static AuthRepository getAuthRepository() {
        return AuthRepository.getInstance();
    }
}
