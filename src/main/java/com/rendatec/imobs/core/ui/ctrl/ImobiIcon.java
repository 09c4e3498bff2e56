/*
 * Builds a tappable icon control from a map of XML attributes: it inflates an image-and-label
 * layout into itself, reads each attribute into fields and child views, and then turns those
 * fields into layout params matching the parent layout kind. Init fixes the order: child lookup,
 * then attribute parsing, then params, then the click listener, because params read the parsed
 * width, height, gravity and padding fields. A tap either runs the onclick script through the
 * host's command handler or navigates by the nscreen value. Navigation can be gated by
 * confirmation dialogs, a block while the host Screenbase has preventBackStatus set, and an
 * optional distance check against the record's looked-up coordinates. Clicks cast the context to
 * AppBase or Activity without checking, except on the refresh path.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.ws.GlideApp;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.UIBuilder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Icon control that holds its own padding, gravity and navigation settings; the parent builder
 * only supplies the layout kind.
 */
public class ImobiIcon extends IMobi_RelativeLayout implements IMobi_CtrlBase {

	TextView labelView;
	ImageView imageView;

	/**
	 * Outer padding values are applied as margins on the layout params; the inner padding values
	 * below become this view's own padding.
	 */
	private int paddingTop;
	private int paddingBottom;
	private int paddingRight;
	private int paddingLeft;
	private int innerPaddingTop;
	private int innerPaddingBottom;
	private int innerPaddingLeft;
	private int innerPaddingRight;
	private int relativeViewId, mLayoutGravity;
	/**
	 * mGeodistnce is a threshold in meters, since it is compared with Location.distanceTo; 0 turns
	 * the geo check off.
	 */
	private int imgWidth, imgHeight, mGeodistnce;
	private String mOnClick;

	private float weight;

	/**
	 * nScreen starts empty, so a tap without onclick or nscreen does nothing.
	 */
	private String nScreen = "";private boolean misDialog;
	private boolean mSingleInstance;
	private String iconLabel;
	private String imgSrc;
	/**
	 * Holds two zero entries until a gravity attribute replaces the array; its length is 1 or 2
	 * depending on the attribute text.
	 */
	private int[] gravity = new int[2];
	/**
	 * Both sizes stay WRAP_CONTENT unless width or height attributes override them.
	 */
	private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	private Context mContext;
	private AttributeBuilder.ImLayout imLayout;

	/**
	 * mOnLoadScript is only stored and handed back through getOnLoad; mGeoMessage is the default
	 * text shown when the geo check fails.
	 */
	private String mOnLoadScript, mGeoMessage = "You are not at site! Please check your location.";

	private Menuitem item;

	/**
	 * imLayout is set before Init runs because GetGravity and applyAttributes both read it.
	 */
	public ImobiIcon(Context context, NamedNodeMap map, IMobi_CtrlBase baseLayout, UIBuilder baseBuilder) {
		super(context);
		mContext = context;
		this.misDialog = false;
		imLayout = baseLayout.getIMLayout();

		Init(context, map, baseLayout.getIMLayout());
	}

	/**
	 * Returns the straight-line distance in meters between two coordinates; the provider strings
	 * only label the Location objects.
	 */
	private float GetDistance(double latitude, double longitude, double lattitude, double longitude2) {
		Location startPoint = new Location("point A");
		startPoint.setLatitude(latitude);
		startPoint.setLongitude(longitude);

		Location endPoint = new Location("point B");
		endPoint.setLatitude(lattitude);
		endPoint.setLongitude(longitude2);

		return startPoint.distanceTo(endPoint);
	}

	/**
	 * Maps each ';'-separated token to a RelativeLayout rule or a Gravity flag, chosen by
	 * imLayout. For example, "top;right" in a RelativeLayout gives [ALIGN_PARENT_TOP,
	 * ALIGN_PARENT_RIGHT]. Unknown tokens leave their slot at 0. Text with three or more tokens
	 * overruns the two-slot array, and the exception is caught in SetAttributes.
	 */
	private void GetGravity(String gravity) {
		String[] gravities;
		if (gravity.contains(";")) {
			this.gravity = new int[2];
			gravities = gravity.split(";");
		} else {
			gravities = new String[1];
			this.gravity = new int[1];
			gravities[0] = gravity;
		}

		for (int i = 0; i < gravities.length; i++) {
			String s = gravities[i];
			if (s == null) continue;

			switch (s) {
				case "left":
					switch (imLayout) {
						case RelativeLayout:
							this.gravity[i] = RelativeLayout.ALIGN_PARENT_LEFT;
							break;
						case LinearLayout:
							this.gravity[i] = Gravity.LEFT;
							break;
					}
					break;
				case "right":
					switch (imLayout) {
						case RelativeLayout:
							this.gravity[i] = RelativeLayout.ALIGN_PARENT_RIGHT;
							break;
					}
					break;
				case "top":
					this.gravity[i] = imLayout == AttributeBuilder.ImLayout.LinearLayout ? Gravity.TOP : RelativeLayout.ALIGN_PARENT_TOP;
					break;
				case "bottom":
					this.gravity[i] = imLayout == AttributeBuilder.ImLayout.LinearLayout ? Gravity.BOTTOM : RelativeLayout.ALIGN_PARENT_BOTTOM;
					break;
				case "center":
					switch (imLayout) {
						case RelativeLayout:
							this.gravity[i] = RelativeLayout.CENTER_IN_PARENT;
							break;
						case LinearLayout:
							this.gravity[i] = Gravity.CENTER_VERTICAL;
							break;
					}
					break;
			}
		}
	}

	/**
	 * Pulls one side out of a style string. For example, "top:10px;left:5px" with "left" gives
	 * "5px", and a side that is not mentioned gives "0px". Matching uses contains, so a later
	 * matching segment overwrites an earlier one.
	 */
	private String GetPadding(String padding, String attribute) {
		String paddingVal = "0px";

		attribute = attribute.toLowerCase();
		if (!padding.contains(attribute)) {
			return paddingVal;
		}

		if (padding.contains(";")) {
			String[] paddings = padding.split(";");

			for (String p : paddings) {
				if (p.contains(attribute)) {
					if (p.contains(":")) {
						String val[] = p.split(":");
						paddingVal = val[1];
					}
				}
			}
		} else {
			// With no ';' the text after the first ':' is returned whatever side it names; with no
			// ':' at all this throws, and the outer catch in SetAttributes absorbs it.
			String val[] = padding.split(":");
			paddingVal = val[1];
		}

		return paddingVal;
	}

	private void Init(Context context, NamedNodeMap map, AttributeBuilder.ImLayout layout) {

		LayoutInflater inflater = LayoutInflater.from(context);

		// Attaching to this view makes the inflated icon_layout its children, which
		// InitializeItems then looks up.
		inflater.inflate(R.layout.icon_layout, this, true);

		item = new Menuitem();

		InitializeItems(layout);

		SetAttributes(map, layout);

		applyAttributes(layout);

		SetClickListener();

	}

	/**
	 * Must run before SetAttributes, which writes into imageView and labelView for the label, img,
	 * alt and size attributes.
	 */
	private void InitializeItems(AttributeBuilder.ImLayout layout) {

		imageView = findViewById(R.id.icon_image);
		labelView = findViewById(R.id.icon_label);
		RelativeLayout container = findViewById(R.id.icon_container);

	}

	private void SetAttributes(NamedNodeMap map, AttributeBuilder.ImLayout layout) {

		// One try wraps the whole loop, so a failing attribute stops all attributes after it while
		// keeping what was already set.
		try {
			for (int i = 0; i < map.getLength(); i++) {
				Node node = map.item(i);

				if (node.getNodeName().equals("label")) {
					setIconLabel(node.getNodeValue());
				}

				if (node.getNodeName().equals("img")) {
					final String imgId = node.getNodeValue();
					// A null or empty URL skips loading and keeps whatever image the inflated
					// layout shows; Glide loads asynchronously and shows the loading placeholder
					// meanwhile.
					String url = ImageManager.GetImageUrl(mContext, imgId);

					if (url != null && url.length() > 0) {
                        GlideApp
                                .with(mContext.getApplicationContext())
                                .load(url)
                                .fitCenter()
                                .placeholder(R.mipmap.img_loading)
                                .dontAnimate()
                                .into(imageView);
					}
				}
				
				if (node.getNodeName().equals("bgColor")) {
					SetBackgroundColor(node.getNodeValue());
				}

				if (node.getNodeName().equals("padding")) {
					String style = node.getNodeValue();
					paddingTop = this.parseDimension(GetPadding(style, "top"));
					paddingBottom = this.parseDimension(GetPadding(style, "bottom"));
					paddingLeft = this.parseDimension(GetPadding(style, "left"));
					paddingRight = this.parseDimension(GetPadding(style, "right"));
				}
				if (node.getNodeName().equals("innerPadding")) {
					String style = node.getNodeValue();
					innerPaddingTop = this.parseDimension(GetPadding(style, "top"));
					innerPaddingBottom = this.parseDimension(GetPadding(style, "bottom"));
					innerPaddingLeft = this.parseDimension(GetPadding(style, "left"));
					innerPaddingRight = this.parseDimension(GetPadding(style, "right"));
				}
				if (node.getNodeName().equals("alt")) {
					String altValue = node.getNodeValue();
					imageView.setContentDescription(altValue);
				}
				if (node.getNodeName().equals("nscreen")) {
					setnScreen(node.getNodeValue());
					
				}
				if (node.getNodeName().equals("dialog")) {
					// Only "true", case-insensitive, enables dialog mode; any other value leaves
					// it false.
					if (node.getNodeValue().toLowerCase().equals("true"))
						misDialog = true;
				}
				if (node.getNodeName().equals("onclick")) {
					mOnClick = node.getNodeValue();
				}
				if (node.getNodeName().equals("gravity")) {
					GetGravity(node.getNodeValue());
				}
				if (node.getNodeName().equals("imgwidth")) {
					imgWidth = this.parseDimension(node.getNodeValue());
					// Changes the image view's existing params from the inflated layout instead of
					// replacing them.
					if (imageView != null)
						imageView.getLayoutParams().width = imgWidth;
				}
				if (node.getNodeName().equals("imgheight")) {
					imgHeight = this.parseDimension(node.getNodeValue());
					if (imageView != null)
						imageView.getLayoutParams().height = imgHeight;
				}

				if (node.getNodeName().equals("width")) {
					mWidth = this.parseDimension(node.getNodeValue());
				}
				if (node.getNodeName().equals("height")) {
					mHeight = this.parseDimension(node.getNodeValue());
				}
				if (node.getNodeName().equals("weight")) {
					// A non-numeric weight throws and ends attribute parsing through the outer
					// catch.
					weight = Float.parseFloat(node.getNodeValue());
				}

				if (node.getNodeName().equals("singleinstance")) {
					try {
						// parseBoolean does not throw; anything other than "true" (ignoring case)
						// gives false.
						mSingleInstance = Boolean.parseBoolean(node.getNodeValue());
					} catch (Exception ex) {

					}
				}

				if (node.getNodeName().equals("geodistance")) {
					String distance = node.getNodeValue();
					try {
						// An unparsable distance is logged and leaves the previous threshold, 0 by
						// default, which keeps the geo check off.
						mGeodistnce = Integer.parseInt(distance);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (node.getNodeName().equals("geomessage")) {
					mGeoMessage = node.getNodeValue();
				}

				if (node.getNodeName().equals("android:layout_gravity")) {
					String gravity = node.getNodeValue();

					// The first switch keeps only center, left, right and bottom and maps
					// everything else to "invalid". The second switch then sets mLayoutGravity,
					// and "invalid" leaves the earlier value.
					switch (gravity) {
						case "center":
							gravity = "center";
							break;
						case "left":
							gravity = "left";
							break;
						case "right":
							gravity = "right";
							break;
						case "bottom":
							gravity = "bottom";
							break;
						default:
							gravity = "invalid";
					}

					switch (gravity) {
						case "right":
							mLayoutGravity = Gravity.RIGHT;
							break;
						case "left":
							mLayoutGravity = Gravity.LEFT;
							break;
						case "bottom":
							mLayoutGravity = Gravity.BOTTOM;
							break;
						case "center":
							mLayoutGravity = Gravity.CENTER;
							break;
						default:
							break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void SetBackgroundColor(String nodeValue) {
		// Color.parseColor throws on unrecognized color strings, which the outer catch in
		// SetAttributes absorbs.
		setBackgroundColor(Color.parseColor(nodeValue));
	}
	
	/**
	 * A non-empty onclick script always takes priority over nscreen navigation.
	 */
	private void SetClickListener() {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClick != null && mOnClick.length() > 0) {
					((AppBase) mContext).LastClickView = v;
					((AppBase) mContext).getWebCommandhandler().Execute(mOnClick);
				} else {
					if (nScreen != null && nScreen.length() > 0) {
						if (nScreen.equals("home")) {
							// The confirmation shows when the host is not a Screenbase or its
							// preventBackStatus is false; otherwise a plain alert replaces
							// navigation.
							if (!(mContext instanceof Screenbase) || !((Screenbase) mContext).preventBackStatus) {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage("Are you sure you want to go to home page?")
										.setCancelable(false)
										.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
																		int id) {
														imobiClient.GetInstance(null, null).NavigateHome((Activity) mContext);
													}
												})
										.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
																		int id) {
														dialog.cancel();
													}
												});

								builder.show();
							} else {
								AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
								alertDialog.setTitle("Alert");
								alertDialog.setMessage("Please end your video call before going back to home menu!");
								alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialog, which) -> {
									dialog.dismiss();
								});
								alertDialog.show();
							}

						} else if(nScreen.equals("openOptionsMenu")) {
							((Activity) mContext).openOptionsMenu();
						}  else if (nScreen.equals("refresh")) {
							// Refresh silently does nothing when the context is not an AppBase.
							if(!(mContext instanceof AppBase))
								return;
							if (!(mContext instanceof Screenbase) || !((Screenbase) mContext).preventBackStatus) {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage("Are you sure you want to refresh?")
										.setCancelable(false)
										.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
																		int id) {
														((AppBase) mContext).Refresh();
													}
												})
										.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
																		int id) {
														dialog.cancel();
													}
												});

								builder.show();
							}
							else {
								AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
								alertDialog.setTitle("Alert");
								alertDialog.setMessage("Please end your video call before refreshing the form!");
								alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialog, which) -> {
									dialog.dismiss();
								});
								alertDialog.show();
							}
								
						} else
						{

							// For these three screen ids only, a Screenbase with preventBackStatus
							// set gets an alert and navigation stops.
							if ((nScreen.equals("106") || nScreen.equals("1143") || nScreen.equals("1004"))
									&& mContext instanceof Screenbase) {
								if (((Screenbase) mContext).preventBackStatus) {
									AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
									alertDialog.setTitle("Alert");
									alertDialog.setMessage("Please end your video call to proceed!");
									alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialog, which) -> {
										dialog.dismiss();
									});
									alertDialog.show();

									return;
								}
							}

							// From here the context must be an AppBase; any other context fails
							// the cast.
							AppBase a = (AppBase) mContext;

							IM_Request mim_request = a.getMim_request();
							String latRef = null, longRef = null;
							double latitude = 0.0, longitude = 0.0;
							// Record coordinates are looked up only when a field id is set;
							// otherwise latRef and longRef stay null for NavigateV2.
							if(a.getMfieldid() != null && a.getMfieldid().length() > 0) {
								String latitudeStr = a.getWebCommandhandler().GetLookupAttr(a.getMfieldid(), a.getMfieldvalue(), "lat");
								String longitudeStr = a.getWebCommandhandler().GetLookupAttr(a.getMfieldid(), a.getMfieldvalue(), "long");

								try {
									latitude = Double.parseDouble(latitudeStr);
									longitude = Double.parseDouble(longitudeStr);
									latRef = latitudeStr;
									longRef = longitudeStr;
								} catch (Exception e) {
									e.printStackTrace();

									latitude = 0.0;
									longitude = 0.0;
									latRef = String.valueOf(0.0);
									longRef = String.valueOf(0.0);
								}
							}

							// Geo-restricted: navigate only with a known position within mGeodistnce of the record
							if(mGeodistnce > 0 && mim_request != null && a.getMfieldid() != null && a.getMfieldid().length() > 0) {
								float distance = GetDistance(imobiClient.getLatitude(), imobiClient.getLongitude(), latitude, longitude);
								// A device latitude of exactly 0.0 counts as no fix. For example,
								// with geodistance 100 and a computed 150 m, the message dialog
								// shows and no navigation happens.
								if(imobiClient.getLatitude() == 0.0 || distance > mGeodistnce) {
									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setMessage(mGeoMessage)
											.setCancelable(true)
											.setPositiveButton("Ok",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																			int id) {
															dialog.cancel();
														}
													});

									builder.show();
								} else {
									// Navigation passes the record's coordinate strings along with
									// the field id, value and dialog flag.
									a.NavigateV2(nScreen, ((AppBase) mContext).getMfieldid(),
											((AppBase) mContext).getMfieldvalue(), misDialog, latRef, longRef);
								}
							} else
								a.NavigateV2(nScreen, ((AppBase) mContext).getMfieldid(),
										((AppBase) mContext).getMfieldvalue(), misDialog, latRef, longRef);
						}
					}
				}
			}
		});
	}

	private void SetImageSource(Bitmap bitmap) {

		// Posting to the main looper lets callers on other threads update the image view.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				setImgSrc(bitmap);
			}
		});
	}

	/**
	 * Builds the params class that matches the parent kind from the fields parsed earlier, then
	 * sets the inner padding for every kind.
	 */
	private void applyAttributes(AttributeBuilder.ImLayout layout) {
		switch (layout) {
			case RelativeLayout:
				RelativeLayout.LayoutParams relativeLayoutParams = new
						RelativeLayout.LayoutParams(mWidth, mHeight);

				if (gravity.length > 0) {
					// RelativeLayout.TRUE turns each parent-alignment rule on.
					for (int i : gravity)
						relativeLayoutParams.addRule(i, RelativeLayout.TRUE);
				}

				// The margins are set on the same params object after it is attached, so they take
				// effect on the next layout pass.
				setLayoutParams(relativeLayoutParams);
				relativeLayoutParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);

				break;
			case constraintLayout:
				ConstraintLayout.LayoutParams constraintLayoutParams = new
						ConstraintLayout.LayoutParams(mWidth, mHeight);

				// Constraint parents get only the size; margins and gravity are not applied.
				setLayoutParams(constraintLayoutParams);

				break;
			case FrameLayout:
				FrameLayout.LayoutParams frameLayoutParams = new
						FrameLayout.LayoutParams(mWidth, mHeight);

				setLayoutParams(frameLayoutParams);
				frameLayoutParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);

				break;
			case LinearLayout:
				LinearLayout.LayoutParams linearLayoutParams = new
						LinearLayout.LayoutParams(mWidth, mHeight, weight);

				if (gravity.length > 0) {
					for (int i : gravity) {
						// Only one gravity fits here, so the last entry wins; "left;center" ends
						// as CENTER_VERTICAL.
						linearLayoutParams.gravity = i;
					}
				}

				setLayoutParams(linearLayoutParams);
				linearLayoutParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);

				break;
			// List-item icons ignore the width, height, margins and gravity attributes and take
			// full width with wrapped height, with contents centered.
			case AbsListView:
				AbsListView.LayoutParams absListViewLayoutParams = new
						AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);

				setGravity(Gravity.CENTER);
				setLayoutParams(absListViewLayoutParams);

		}

		setPadding(innerPaddingLeft, innerPaddingTop, innerPaddingRight, innerPaddingBottom);
	}

	@Override
	public void AddChild(View ctrl) {
		addView(ctrl);
	}

	@Override
	public void Hide() {
		// GONE also removes the icon's space from the layout, unlike INVISIBLE.
		super.setVisibility(View.GONE);
	}

	@Override
	public void SetOnLoad(String onLoad) {
		mOnLoadScript = onLoad;
	}

	@Override
	public void SetText(String text) {
		// Writes the same label view as setIconLabel.
		labelView.setText(text);
	}

	@Override
	public void Show() {
		super.setVisibility(View.VISIBLE);
	}

	@Override
	public AttributeBuilder.ImLayout getIMLayout() {
		return imLayout;
	}

	@Override
	public String getOnLoad() {
		return mOnLoadScript;
	}

	public void setIconLabel(String iconLabel) {
		labelView.setText(iconLabel);
	}

	public void setImgSrc(Bitmap imgSrc) {
		imageView.setImageBitmap(imgSrc);
	}

	@Override
	public void setLayout(AttributeBuilder.ImLayout layout) {
		// Only changes what getIMLayout reports; the params and gravity built in the constructor
		// are not rebuilt.
		this.imLayout = layout;
	}

	public void setnScreen(String nScreen) {
		this.nScreen = nScreen;
	}
}
