/*
 * Adds no members, so it behaves exactly as RegisterDialogFragment.
 */
package tv.accedo.astro.onboarding;

public class BaseDialogFragment extends RegisterDialogFragment {
}
