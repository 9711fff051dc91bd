/*
 * A read-more toggle that clips an attached TextView to a line limit and expands it on tap.
 * attachWithMaxLines stores the text view and an optional extra view, collapses at once, watches
 * the text and takes over click handling. collapse and expand then swap the max lines, the arrow
 * icon and the extra view's visibility, and notify a ShowMoreListener. After a text change, a
 * check runs once layout is done to see whether the text fits.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tribe.mytribe.R;

public class BtnReadMore extends FrameLayout implements TextWatcher, View.OnClickListener {

    @BindView(R.id.icon_more)
    ImageView iconMore;
    private TextView textView;
    private View extraView;
    /**
     * Line limit in the collapsed state; attachTo sets it to 2.
     */
    private int collapsedMaxLines = 2;
    /**
     * Set true by collapse and false by expand; onClick reads it to choose the next action.
     */
    private boolean expanded = true;
    private BtnReadMore.ShowMoreListener showMoreListener;

    public BtnReadMore(Context context) {
        super(context);
        setupViews();
    }

    public BtnReadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public BtnReadMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    private void setupViews() {
        // Inflates into this view, so the icon is a child of the button.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_readmore, this);
        ButterKnife.bind(this, view);
    }

    public void attachTo(TextView textView, View extraView) {
        attachWithMaxLines(textView, extraView, 2);
    }

    public void setOnShowMoreListener(BtnReadMore.ShowMoreListener listener) {
        showMoreListener = listener;
    }

    public void attachWithMaxLines(TextView textView, View extraView, int maxlines) {
        this.extraView = extraView;
        this.textView = textView;
        collapsedMaxLines = maxlines;
        // The fields are assigned first because collapse uses textView. Calling collapse or expand
        // before any attach fails on the null text view.
        collapse();
        textView.addTextChangedListener(this);
        // Calls the superclass directly, because this class's own setOnClickListener always
        // throws.
        super.setOnClickListener(this);
    }

    @Override
    public final void setOnClickListener(OnClickListener listener) {
        // Blocks outside listeners so the expand and collapse toggle cannot be replaced.
        throw new UnsupportedOperationException("You shouldn't call this method!");
    }

    public void collapse() {
        expanded = true;
        textView.setMaxLines(collapsedMaxLines);
        iconMore.setImageResource(R.drawable.arrow_nav_down);
        if (extraView != null) {
            extraView.setVisibility(GONE);
        }
        // Only a listener set before this call is told. attachWithMaxLines collapses at once, so a
        // listener set later misses that first notice.
        if (showMoreListener != null) showMoreListener.onCollapsed();
    }

    public void expand() {
        expanded = false;
        // Integer.MAX_VALUE lifts the line limit.
        textView.setMaxLines(Integer.MAX_VALUE);
        iconMore.setImageResource(R.drawable.arrow_nav_up);
        if (extraView != null) {
            extraView.setVisibility(VISIBLE);
        }
        if (showMoreListener != null) showMoreListener.onExpanded();
    }

    public void hideIcon() {
        if (iconMore != null) {
            iconMore.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            expand();
        } else {
            collapse();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Posted so the check runs after the text view has laid out the new text; before that
        // getLayout can return null.
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        // Stops here when the text fits, e.g. two lines with a limit of two and no
                        // ellipsis on the last line.
                        if (lines <= collapsedMaxLines && layout.getEllipsisCount(lines - 1) <= 0)
                            return;
                        // The watcher is removed first so that setText does not call back into it.
                        // From then on, text changes are no longer watched.
                        textView.removeTextChangedListener(BtnReadMore.this);
                        textView.setText(textView.getText());
                    }
                }
            }
        });

    }

    public interface ShowMoreListener {
        void onExpanded();

        void onCollapsed();
    }
}
