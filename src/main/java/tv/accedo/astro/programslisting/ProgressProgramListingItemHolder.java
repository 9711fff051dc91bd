/*
 * Card holder that adds watch progress, year, first display language, a selection overlay and a
 * lock state to the program card. On each bind it checks BookmarkRepository to show or hide the
 * progress bar and watched label, then sets the anchor's and menu's clickability from the lock and
 * selection state.
 */
package tv.accedo.astro.programslisting;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.SimpleProgressView;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * A program listing item holder that renders progress information for the program.
 */
public class ProgressProgramListingItemHolder extends ProgramListingItemHolder {

    /**
     * Read only in setItem, so a change takes effect at the next bind.
     */
    private boolean locked;

    @BindView(R.id.progress)
    SimpleProgressView progressView;

    @BindView(R.id.item_year)
    TextView yearView;

    @BindView(R.id.item_language)
    TextView languageView;

    @BindView(R.id.selectionOverlay)
    View selectionOverlay;

    @BindView(R.id.labelWatched)
    CustomTextView labelWatched;

    @BindView(R.id.menu)
    ImageView menu;

    public ProgressProgramListingItemHolder(View view, OnProgramItemListener listener, OptionMenuItem[] menuItems, LocalizedStringProvider strings, int position) {
        super(view, listener, menuItems, strings, position);
        // Starts toggled and clickable, unlike the base holder, which starts untoggled.
        setToggled(true);
        setClickable(true);
        labelWatched.setTypeface(labelWatched.getTypeface(), Typeface.ITALIC);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void setItem(BaseProgram program) {
        super.setItem(program);
        // INVISIBLE rather than GONE keeps the card's layout the same whether or not progress
        // exists.
        if (BookmarkRepository.getInstance().containsItem(program.getGuid())) {
            progressView.setProgress(program.getProgressPercentage());
            labelWatched.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            labelWatched.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }
        yearView.setText(program.getYear());
        // Empty when the program has no languages; otherwise only the first display language is
        // shown.
        String language = program.hasLanguages() ? program.getDisplayLanguages(service)[0] : "";
        languageView.setText(language);

        selectionOverlay.setVisibility(isSelected() ? View.VISIBLE : View.GONE);
        anchor.setClickable(!isSelected());

        // The anchor ends up clickable only when the card is neither locked nor selected; a locked
        // card also blocks its menu icon.
        anchor.setClickable(!locked && !isSelected());
        if (locked) {
            menu.setClickable(false);
        } else {
            menu.setClickable(true);
        }
    }
}
