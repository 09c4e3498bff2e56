/*
 * A GridView configured from XML attribute nodes: the constructor records the context, builder and
 * parent layout kind, then Init runs three steps in a fixed order. InitializeItems installs
 * default RelativeLayout params and an adapter over the shared children list. setAtrributes parses
 * each attribute into size, margin, rule, spacing, column and scrollbar fields, converting units
 * through GetPixels. applyAttributes then builds layout params of the class matching the parent
 * layout and applies the stored values. AddChild feeds the adapter's list, script setters store
 * strings, and onMeasure rewrites the height spec for wrap-content grids.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.data.GridViewAdapter;
import com.rendatec.imobs.core.ui.AttributeBuilder.ImLayout;
import com.rendatec.imobs.core.ui.UIBuilder;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ImGridView extends GridView implements IMobi_CtrlBase {
	/**
	 * Holds either a pixel size from GetPixels or one of the WRAP_CONTENT/MATCH_PARENT constants,
	 * as set by setWidth; layoutHeight follows the same rule through setHeight.
	 */
	int layoutWidth;
	private GridViewAdapter gridAdapter = null;
	int layoutHeight;
	private int lheight;
	private int weight;
	private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private ImLayout imLayout;
	/**
	 * A RelativeLayout verb such as ALIGN_PARENT_RIGHT, or 0 when none was given; applyAttributes
	 * only adds it as a rule when positive.
	 */
	int layoutRule;
	View indicator = null;
	private Context mContext;
	private String mOnLoadScript;
	private String mBeforeScript;
	private String mAfterScript;
	private String monResume;
	/**
	 * Used together with anchorVerb: both stay 0 unless a toRightOf/toLeftOf attribute names a
	 * control the builder already knows.
	 */
	int anchorId;
	int anchorVerb;
	int marginStart = 0;
	int marginTop = 0;
	int marginEnd = 0;
	/**
	 * 0 means no column count yet; setAtrributes replaces 0 with a count derived from the display
	 * width.
	 */
	int numColumns = 0;
	int columnWidth = 0;
	int horizontalSpacing = 0;
	int verticalSpacing = 0;
	int marginBottom = 0;
	int stretchMode = 0;
	/**
	 * The same list is handed to the GridViewAdapter, so AddChild only has to append and notify.
	 */
	ArrayList<View> children = new ArrayList<View>();
	UIBuilder uiBuilder;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom = 0;
	private int paddingLeft;
	private int innerPaddingTop;
	private int innerPaddingRight;
	private int innerPaddingBottom;
	private int innerPaddingLeft;
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Set only by a recognised android:scrollbars value; while false, applyAttributes disables
	 * both scrollbars and SetEventHandlers installs its listener.
	 */
	private boolean hasScrollbar = false;

	/**
	 * Inflation path: Init is not run here, so mContext, uiBuilder, imLayout and gridAdapter stay
	 * null.
	 */
	public ImGridView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Programmatic path: mContext and uiBuilder must be assigned before Init, because unit
	 * conversion and anchor lookups read them.
	 */
	public ImGridView(Context context, NamedNodeMap nodeArray, IMobi_CtrlBase ctrlBase, UIBuilder uiBuilder,
			boolean isLanscape) {
		super(context);
		this.mContext = context;
		this.uiBuilder = uiBuilder;
		this.imLayout = ctrlBase.getIMLayout();
		Init(context, nodeArray, ctrlBase.getIMLayout());
	}

	/**
	 * Returns the text after the colon for the style entry containing value (lowercased, style
	 * itself is not), for example "padding:4px;margin:2px" with "PADDING" gives "4px". With
	 * several entries the last match wins, and "0px" is returned when nothing matches; a style
	 * without ';' is expected to have the form name:value.
	 */
	private String GetPadding(String style, String value) {

		value = value.toLowerCase();
		if (style.contains(value)) {

			String padding = "0px";
			if (style.contains(";")) {
				String[] mStyles = style.split(";");
				for (String item : mStyles) {
					if (item.contains(value) && item.contains(":")) {
						padding = item.split(":")[1];
					}

				}
			} else {
				String[] mStyles = style.split(":");
				padding = mStyles[1];
			}
			return padding;
		} else {
			return "0px";
		}

	}

	/**
	 * Converts a size string to pixels by its suffix, for example "16dp" at density 2.0 gives 32,
	 * "10px" gives 10 and a bare "12" gives 12. Any string that fails Integer.parseInt, such as
	 * "10.5dp", is caught and yields 0.
	 */
	private int GetPixels(String mWidth) {

		int wid = 0;
		try {
			if (mWidth.contains("dp")) {
				mWidth = mWidth.replace("dp", "");
				wid = Integer.parseInt(mWidth);
				wid = dpToPx(wid);

			} else if (mWidth.contains("px")) {
				mWidth = mWidth.replace("px", "");
				wid = Integer.parseInt(mWidth);

			} else if (mWidth.contains("dip")) {
				mWidth = mWidth.replace("dip", "");
				wid = Integer.parseInt(mWidth);
				wid = dipToPx(wid);
			} else if (mWidth.contains("sp")) {
				mWidth = mWidth.replace("sp", "");
				wid = Integer.parseInt(mWidth);
				wid = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) wid,
						mContext.getResources().getDisplayMetrics());
			}

			else {

				wid = Integer.parseInt(mWidth);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return wid;
	}

	/**
	 * Runs before any attribute is read, so the adapter receives numColumns while it still holds
	 * its initial 0; applyAttributes later replaces these temporary params.
	 */
	private void InitializeItems(ImLayout imLayout) {

		ViewGroup.LayoutParams mParams = null;

		mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(mParams);
		setAdapter(gridAdapter = new GridViewAdapter(mContext, children, numColumns));

	}

	/**
	 * Columns come from integer division of the grid width by the first child's width, and rows
	 * round up: width 600 with 200-wide children gives 3 columns, and 7 children then give 3 rows,
	 * so height is three child heights. Nothing changes while the grid has no child views.
	 */
	private void SetDimenation() {
		int width = getMeasuredWidth();
		if (this.getChildCount() > 0) {
			int numColumns = (int) Math.floor(width / this.getChildAt(0).getMeasuredWidth());
			int numRows = (int) Math.ceil((double) children.size() / numColumns);
			int height = this.getChildAt(0).getMeasuredHeight() * numRows;
			setMeasuredDimension(width, height);
		}
	}

	/**
	 * The listener returns false, so touches are not consumed and still reach the GridView's own
	 * handling.
	 */
	private void SetEventHandlers() {
		if (!hasScrollbar) {
			this.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
	}

	private View SetIndicator(Boolean isHorizontal, int count) {
		LinearLayout orientation = new LinearLayout(mContext);
		orientation.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < count; i++) {

			TextView indicator = new TextView(mContext);
			indicator.setText("o");

		}

		return indicator;
	}

	private void applyAttributes(ImLayout imLayout) {

		// Only a positive mode is passed to setStretchMode, so 0 keeps the GridView default.
		if (stretchMode > 0)
			setStretchMode(stretchMode);
		if (!hasScrollbar) {
			this.setHorizontalScrollBarEnabled(false);
			this.setVerticalScrollBarEnabled(false);
		}

		// The LayoutParams class must match the parent container, otherwise the parent cannot read
		// the margins and rules; each branch applies the same spacing, column and padding values.
		switch (imLayout) {

		case FrameLayout:
			ViewGroup.LayoutParams lpv = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
			((FrameLayout.LayoutParams) lpv).setMargins(marginStart, marginTop, marginEnd, marginBottom);
			setVerticalSpacing(verticalSpacing);
			setHorizontalSpacing(horizontalSpacing);
			setNumColumns(numColumns);
			setColumnWidth(columnWidth);
			setLayoutParams(lpv);
			setPadding(paddingTop, paddingRight, paddingBottom, paddingLeft);

			break;
		case LinearLayout:
			ViewGroup.LayoutParams lpvl = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
			((LinearLayout.LayoutParams) lpvl).setMargins(marginStart, marginTop, marginEnd, marginBottom);
			setVerticalSpacing(verticalSpacing);
			setHorizontalSpacing(horizontalSpacing);
			setNumColumns(numColumns);
			setColumnWidth(columnWidth);
			setLayoutParams(lpvl);
			setPadding(paddingTop, paddingRight, paddingBottom, paddingLeft);
			break;
		case RelativeLayout:
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
			if (layoutRule > 0)
				rlp.addRule(layoutRule, RelativeLayout.TRUE);
			// The anchor rule needs both a target id and a verb; either one still 0 skips it.
			if (anchorId != 0)
				if (anchorVerb != 0) {
					rlp.addRule(anchorVerb, anchorId);
				}
			rlp.setMargins(marginStart, marginTop, marginEnd, marginBottom);
			setVerticalSpacing(verticalSpacing);
			setHorizontalSpacing(horizontalSpacing);
			setNumColumns(numColumns);
			setColumnWidth(columnWidth);
			// The same RelativeLayout verb value is also passed to setGravity.
			setGravity(layoutRule);
			setLayoutParams(rlp);
			setPadding(paddingTop, paddingRight, paddingBottom, paddingLeft);
			break;

		case constraintLayout:
			ViewGroup.MarginLayoutParams layoutParams = new ConstraintLayout.LayoutParams(layoutWidth, layoutHeight);
			layoutParams.setMargins(marginStart, marginTop, marginEnd, marginBottom);
			setVerticalSpacing(verticalSpacing);
			setHorizontalSpacing(horizontalSpacing);
			setNumColumns(numColumns);
			setColumnWidth(columnWidth);
			setLayoutParams(layoutParams);
			setPadding(paddingTop, paddingRight, paddingBottom, paddingLeft);
			int imHorizontalSpacing = 0;
			if (Build.VERSION.SDK_INT >= 16) {
				imHorizontalSpacing = getHorizontalSpacing();
				imHorizontalSpacing = getVerticalSpacing();
				imHorizontalSpacing = getColumnWidth();
			}

			break;

		// AbsListView.LayoutParams carry no margins, so the margin fields are not applied in this
		// case.
		case AbsListView:

			AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(layoutWidth, layoutHeight);
			setVerticalSpacing(verticalSpacing);
			setHorizontalSpacing(horizontalSpacing);
			setNumColumns(numColumns);
			setColumnWidth(columnWidth);
			setLayoutParams(absParams);
			setPadding(paddingTop, paddingRight, paddingBottom, paddingLeft);
			break;
		}

	}

	/**
	 * Uses the framework's DIP conversion and rounds, for example 10 at density 1.5 gives 15.
	 */
	private int dipToPx(int dipValue) {
		DisplayMetrics metrics = mContext.getApplicationContext().getResources().getDisplayMetrics();

		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
	}

	/**
	 * Multiplies by screen density and rounds, for example 3 at density 2.75 gives 8.25, which
	 * rounds to 8.
	 */
	private int dpToPx(int dp) {
		float density = mContext.getApplicationContext().getResources().getDisplayMetrics().density;

		return Math.round((float) dp * density);
	}

	private void setAllPadding(int paddingTop, int paddingRight, int paddingBottom, int paddingLeft) {
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
		this.paddingLeft = paddingLeft;
	}

	private void setAtrributes(NamedNodeMap nodeArray) {

		int api = Build.VERSION.SDK_INT;

		// Every attribute is checked against every name, so a later attribute overwrites an
		// earlier one for the same field; layoutRule in particular keeps only the last alignment
		// or centring value.
		for (int i = 0; i < nodeArray.getLength(); i++) {

			Node attribute = nodeArray.item(i);

			if (attribute.getNodeName().equals("android:layout_width")) {
				setWidth(attribute.getNodeValue());
			}
			if (attribute.getNodeName().equals("android:layout_height")) {
				setHeight(attribute.getNodeValue());

			}
			// Color.parseColor throws IllegalArgumentException for a value it cannot parse, which
			// ends the whole attribute pass.
			if (attribute.getNodeName().equals("android:background")) {
				int color = Color.parseColor(attribute.getNodeValue());
				setBackgroundColor(color);
			}

			if (attribute.getNodeName().equals("android:layout_marginTop")) {
				setMarginTop(GetPixels(attribute.getNodeValue()));
			}
			if (attribute.getNodeName().equals("android:layout_marginLeft")
					|| attribute.getNodeName().equals("android:layout_marginStart")) {
				setMarginStart(GetPixels(attribute.getNodeValue()));
			}
			if (attribute.getNodeName().equals("android:layout_marginRight")
					|| attribute.getNodeName().equals("android:layout_marginEnd")) {
				setMarginEnd(GetPixels(attribute.getNodeValue()));

			}
			if (attribute.getNodeName().equals("android:layout_marginBottom")) {
				setMarginBottom(GetPixels(attribute.getNodeValue()));
			}

			if (attribute.getNodeName().equals("android:layout_alignParentLeft")) {
				if (attribute.getNodeValue().toLowerCase().equals("true")) {
					layoutRule = RelativeLayout.ALIGN_PARENT_LEFT;
				}
			}

			if (attribute.getNodeName().equals("android:gravity")) {

				if (attribute.getNodeValue().toLowerCase().equals("center")) {
					layoutRule = RelativeLayout.CENTER_IN_PARENT;
				}
			}

			if (attribute.getNodeName().equals("android:layout_alignParentRight")) {
				if (attribute.getNodeValue().toLowerCase().equals("true")) {
					layoutRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				}
			}
			if (attribute.getNodeName().equals("android:layout_centerInParent")) {

				if (attribute.getNodeValue().toLowerCase().equals("true")) {
					layoutRule = RelativeLayout.CENTER_IN_PARENT;
				}
			}
			if (attribute.getNodeName().equals("android:layout_centerInParent")) {
				if (attribute.getNodeValue().toLowerCase().equals("true")) {
					layoutRule = RelativeLayout.CENTER_IN_PARENT;
				}
			}
			if (attribute.getNodeName().equals("android:layout_alignParentBottom")) {
				if (attribute.getNodeValue().toLowerCase().equals("true")) {
					layoutRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
				}
			}

			// The referenced control must already be registered in the builder's map under this
			// value; otherwise the attribute is ignored. Its View id becomes the anchor.
			if (attribute.getNodeName().equals("android:layout_toRightOf")) {
				IMobi_CtrlBase other = uiBuilder.getmCtrlBasehashList().get(attribute.getNodeValue());
				if (other != null) {
					anchorVerb = RelativeLayout.RIGHT_OF;
					anchorId = ((View) other).getId();
				}

			}

			if (attribute.getNodeName().equals("android:layout_toLeftOf")) {
				IMobi_CtrlBase other = uiBuilder.getmCtrlBasehashList().get(attribute.getNodeValue());
				if (other != null) {
					anchorVerb = RelativeLayout.LEFT_OF;
					anchorId = ((View) other).getId();
				}

			}

			// Spacing, column count and column width are read only on API 16 and above. numColumns
			// also goes through GetPixels, so "3" stays 3 while a unit suffix would be converted.
			if (attribute.getNodeName().equals("android:verticalSpacing") && api >= 16) {
				this.verticalSpacing = GetPixels(attribute.getNodeValue());
			}

			if (attribute.getNodeName().equals("android:horizontalSpacing") && api >= 16) {
				this.horizontalSpacing = GetPixels(attribute.getNodeValue());
			}
			if (attribute.getNodeName().equals("android:numColumns") && api >= 16) {
				this.numColumns = GetPixels(attribute.getNodeValue());
			}
			// Fallback allows one column per 100 dp of display width: a 1080 px display at density
			// 3 gives 1080 / 300, or 3 columns. mContext must be an Activity for this cast.
			float screenWidth = getResources().getDisplayMetrics().density * 100;

			int mColumns = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth()
					/ screenWidth);
			// Runs on every iteration but only fills in while numColumns is still 0; an explicit
			// numColumns attribute read later still overrides it.
			if (this.numColumns == 0)
				this.numColumns = mColumns;

			if (attribute.getNodeName().equals("android:columnWidth") && api >= 16) {
				this.columnWidth = GetPixels(attribute.getNodeValue());
			}
			if (attribute.getNodeName().equals("android:padding")) {
				setAllPadding(paddingTop, paddingRight, paddingBottom, paddingLeft);
			}

			// Must be a plain integer, matching GridView's stretch mode constants.
			if (attribute.getNodeName().equals("android:stretchMode")) {
				stretchMode = Integer.parseInt(attribute.getNodeValue());
			}
			// Matching is case-insensitive through toUpperCase; any other value leaves
			// hasScrollbar false.
			if (attribute.getNodeName().equals("android:scrollbars")) {
				String mVal = attribute.getNodeValue().toUpperCase();
				switch (mVal) {
				case "VERTICAL":
					setVerticalScrollBarEnabled(true);
					hasScrollbar = true;
					break;
				case "HORIZONTAL":
					setHorizontalScrollBarEnabled(true);
					hasScrollbar = true;
					break;
				case "BOTH":
					setHorizontalScrollBarEnabled(true);
					setVerticalScrollBarEnabled(true);
					hasScrollbar = true;
					break;
				default:
					break;
				}

			}
		}

	}

	private void setHeight(String mH) {
		int height = 0;
		// Only these exact lowercase strings map to the special constants. Anything else goes
		// through GetPixels.
		if (mH.equals("wrap_content"))
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		else if (mH.equals("match_parent") || mH.equals("fill_parent"))
			height = ViewGroup.LayoutParams.MATCH_PARENT;
		else {
			height = GetPixels(mH);

		}
		layoutHeight = height;

	}

	private void setMarginBottom(int bottomMargin) {
		this.marginBottom = bottomMargin;

	}

	private void setMarginEnd(int rightMargin) {
		this.marginEnd = rightMargin;

	}

	private void setMarginStart(int leftMargin) {
		this.marginStart = leftMargin;

	}

	private void setMarginTop(int topMargin) {
		this.marginTop = topMargin;

	}

	/**
	 * Same mapping as setHeight: the exact lowercase keywords become the layout constants, and
	 * anything else goes through GetPixels, so "120dp" becomes pixels.
	 */
	private void setWidth(String mW) {
		int width = 0;
		if (mW.equals("wrap_content"))
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
		else if (mW.equals("match_parent") || mW.equals("fill_parent"))
			width = ViewGroup.LayoutParams.MATCH_PARENT;
		else {
			width = GetPixels(mW);

		}
		layoutWidth = width;
	}

	/**
	 * Relies on Init having created gridAdapter; the adapter reads the same children list.
	 */
	@Override
	public void AddChild(View mChild) {
		children.add(mChild);
		gridAdapter.notifyDataSetChanged();

	}

	/**
	 * GONE also removes the grid from its parent's layout, unlike INVISIBLE.
	 */
	@Override
	public void Hide() {
		super.setVisibility(View.GONE);

	}

	/**
	 * Order matters: the adapter must exist before attributes are parsed, and the parsed fields
	 * must be complete before applyAttributes builds the layout params.
	 */
	public void Init(Context ctx, NamedNodeMap nodeArray, ImLayout imLayout) {

		InitializeItems(imLayout); // Set default layout params and adapter

		setAtrributes(nodeArray); // Set View Properties from xml nodes

		applyAttributes(imLayout); // Set Dimensions and apply Layout parameters

	}

	@Override
	public void OnResume() {
		// Runs only a non-empty script, through the command handler of mContext, which must be an
		// AppBase.
		if (monResume != null && monResume.length() > 0)
			((AppBase) mContext).getWebCommandhandler().Execute(monResume);

	}

	@Override
	public void SetOnAfterClick(String mYES) {
		mAfterScript = mYES;

	}

	@Override
	public void SetOnBeforeClick(String mNO) {
		mBeforeScript = mNO;

	}

	@Override
	public void SetOnLoad(String mOnLoad) {
		mOnLoadScript = mOnLoad;

	}

	@Override
	public void SetText(String text) {

	}

	@Override
	public void SetonResume(String monResume) {
		this.monResume = monResume;

	}

	@Override
	public void Show() {
		super.setVisibility(View.VISIBLE);

	}

	@Override
	public void setLayout(ImLayout mLayout) {
		this.imLayout = mLayout;
	}

	@Override
	public ImLayout getIMLayout() {
		return imLayout;
	}

	@Override
	public String getOnLoad() {
		return mOnLoadScript;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {

			final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			// Example: an AT_MOST width of 300 gives 100, and an EXACTLY width of 300 gives 300.
			final int width = widthMode == MeasureSpec.EXACTLY ? widthSize
					: widthMode == MeasureSpec.AT_MOST ? Math.min(100, widthSize) : 100;

			final int height = heightMode == MeasureSpec.EXACTLY ? heightSize
					: heightMode == MeasureSpec.AT_MOST ? Math.min(ViewGroup.LayoutParams.MATCH_PARENT, heightSize)
							: ViewGroup.LayoutParams.MATCH_PARENT;
			// Let the grid take as much height as it needs to show all rows
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
