package tv.accedo.astro.application;

/**
 * Plain base class of the repositories. It holds no state; each repository keeps its own
 * services and gets them from the application component.
 */
public class ApplicationBase {
}
