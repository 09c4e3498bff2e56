/*
 * Turns an XML screen description into a tree of the app's custom Android controls. Build replaces
 * the [version] keyword and parses the text into a DOM. It then hands the root element to
 * BuildElements. For each element, BuildElements picks a control by element name and applies its
 * attributes through AttributeBuilder. It attaches the control to the parent with AddChild and
 * registers it in the caller's id map, along with its onload, onbefore and onresume handlers.
 * Container-like controls become the parent for a recursive walk over their child nodes; every
 * other element ends the walk at itself. The first view built from a root-capable element is kept
 * as rootView and returned, and the parsed Document is kept in a field so each AttributeBuilder
 * can receive it.
 */
package com.rendatec.imobs.core.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.chart.IM_BarChart;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DatabaseHelper;
import com.rendatec.imobs.core.ui.ctrl.IM_GMap;
import com.rendatec.imobs.core.ui.ctrl.IMobiTextView;
import com.rendatec.imobs.core.ui.ctrl.IMobi_CardView;
import com.rendatec.imobs.core.ui.ctrl.IMobi_CheckBox;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ConstraintLayout;
import com.rendatec.imobs.core.ui.ctrl.IMobi_CtrlBase;
import com.rendatec.imobs.core.ui.ctrl.IMobi_EditText;
import com.rendatec.imobs.core.ui.ctrl.IMobi_FrameLayout;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ImageButton;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ImageView;
import com.rendatec.imobs.core.ui.ctrl.IMobi_LinearLayout;
import com.rendatec.imobs.core.ui.ctrl.IMobi_RelativeLayout;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ScrollView;
import com.rendatec.imobs.core.ui.ctrl.IMobi_TextClock;
import com.rendatec.imobs.core.ui.ctrl.IMobi_TextInputLayout;
import com.rendatec.imobs.core.ui.ctrl.IMobi_View;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;
import com.rendatec.imobs.core.ui.ctrl.ImBadge;
import com.rendatec.imobs.core.ui.ctrl.ImBottomNavigationView;
import com.rendatec.imobs.core.ui.ctrl.ImGridView;
import com.rendatec.imobs.core.ui.ctrl.ImRecyclerView;
import com.rendatec.imobs.core.ui.ctrl.ImViewPager;
import com.rendatec.imobs.core.ui.ctrl.ImobiGeofenceView;
import com.rendatec.imobs.core.ui.ctrl.ImobiHeaderView;
import com.rendatec.imobs.core.ui.ctrl.ImobiIcon;
import com.rendatec.imobs.core.ui.ctrl.ImobiListView;
import com.rendatec.imobs.core.ui.ctrl.ImobiMapView;
import com.rendatec.imobs.core.ui.ctrl.Imobi_Button;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * One instance holds the state of a build. rootView, the id counter and the Document are fields,
 * so they carry over between Build calls on the same instance.
 */
public class UIBuilder {
    /**
     * Set only from the root element's title attribute in the three-argument Build, or through
     * setmTitle; stays empty otherwise.
     */
    private String mTitle = "";
    /**
     * This is the caller's map object itself, so every registered control is written straight into
     * it, keyed by its id attribute or by a generated number. When it is null, no control is
     * registered and no event attributes are read.
     */
    private HashMap<String, IMobi_CtrlBase> mCtrlBasehashList;
    private static String TAG = "UIBUILDER";
    /**
     * Source of keys for elements without an id. The first such element gets "10001", the next
     * "10002", and so on, in the order the walk reaches them. It is never reset, so a second Build
     * on the same instance continues the sequence.
     */
    private int mIdcounter = 10001;
    private Activity mActivity;
    /**
     * The first root-capable view built. Once set it is never replaced, so later Build calls on
     * the same instance return this same view.
     */
    private View rootView;
    /**
     * The most recently parsed document, passed to every AttributeBuilder created during the walk;
     * each Build overwrites it.
     */
    private Document doc;

    /**
     * The activity is used to construct every control. Click handlers also cast it to AppBase to
     * reach its click listener and web command handler.
     */
    public UIBuilder(Activity activity, HashMap<String, IMobi_CtrlBase> hashB) {
        mActivity = activity;
        mCtrlBasehashList = hashB;
    }

    /**
     * Registers ctrl under the element's id and copies the onload, onbefore and onresume attribute
     * values onto it as strings. A repeated id replaces the earlier control, because HashMap.put
     * overwrites the entry. Containers are registered before their children are built, so parents
     * enter the map ahead of their descendants.
     */
    private void AddEventsAndSetElementToArray(Node cElement,  IMobi_CtrlBase ctrl) {

        if (mCtrlBasehashList != null) {
            NamedNodeMap attList = cElement.getAttributes();
            Node ID = attList.getNamedItem("id");

            if (ID != null) {
                mCtrlBasehashList.put(ID.getNodeValue(), ctrl);
            } else {
                // Post-increment uses the current value and then advances it: 10001 is stored as
                // the key "10001" and the counter becomes 10002.
                mCtrlBasehashList.put(String.valueOf(mIdcounter++), ctrl);
            }
            Node onLoad = attList.getNamedItem("onload");
            if (onLoad != null) {
                ctrl.SetOnLoad(onLoad.getNodeValue());
            }
            Node onBefore = attList.getNamedItem("onbefore");
            if (onBefore != null) {
                ctrl.SetOnBeforeClick(onBefore.getNodeValue());
            }
            Node onResume = attList.getNamedItem("onresume");
            if (onResume != null) {
                ctrl.SetonResume(onResume.getNodeValue());
            }

        }
    }

    /**
     * Builds one DOM node and, for elements that set ctrlBase, its whole subtree. parentCtrlBase
     * is the control that receives AddChild, or null at the top of a standalone Build. An
     * exception is logged and ends work on this node only. Each child is built in its own call, so
     * a failing child does not stop its siblings.
     */
    private void BuildElements(Node CurrentElement, IMobi_CtrlBase parentCtrlBase, AttributeBuilder.ImLayout iMLayout) {
        View currentView = null;
        // Only controls assigned here become the parent of the element's child nodes
        IMobi_CtrlBase ctrlBase = null;

        try {

            // Text between tags arrives as text nodes, which create nothing and have no children.
            // Other node kinds, such as comments, match no branch below and are skipped the same
            // way.
            if (CurrentElement.getNodeType() == Node.TEXT_NODE) return;

            // Start time for LogEndDuration. That call runs before the children are built, so the
            // logged duration covers this element alone.
            java.util.Date dateStart = new java.util.Date();

            // Kept so the child and item branches can hand their children straight to this node's
            // parent.
            final IMobi_CtrlBase currentCtrlBase = parentCtrlBase;

            // Layout kind passed to most AttributeBuilders: RelativeLayout at the top of the tree,
            // otherwise whatever the parent control reports.
            AttributeBuilder.ImLayout imLayout = AttributeBuilder.ImLayout.RelativeLayout;
            if (parentCtrlBase != null) imLayout = parentCtrlBase.getIMLayout();

            // Names in this chain are matched exactly, except those compared after toLowerCase,
            // which accept any case, e.g. ImIcon or IMICON.
            if (CurrentElement.getNodeName().equals("RelativeLayout")) {
                IMobi_RelativeLayout currentCtrlBaseL = new IMobi_RelativeLayout(mActivity);
                AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentCtrlBaseL, CurrentElement, imLayout, doc);
                ctrlBase = currentCtrlBaseL;
                currentView = currentCtrlBaseL;
                // Attributes are applied before the view is attached to its parent and registered,
                // so AddChild already sees the attribute values.
                AtrBuilder.CreateAttributes();

                // Only the first root-capable element of the build sets rootView; layouts nested
                // inside it leave it alone.
                if (rootView == null) rootView = (View) currentCtrlBaseL;

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) currentCtrlBaseL);
                }
                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);
                // Runs before the child loop at the end of this method, which passes
                // ctrlBase.getIMLayout() to every child.
                currentCtrlBaseL.setLayout(AttributeBuilder.ImLayout.RelativeLayout);
            } else if (CurrentElement.getNodeName().equals("ConstraintLayout")) {
                IMobi_ConstraintLayout currentCtrlBaseL = new IMobi_ConstraintLayout(mActivity);
                AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentCtrlBaseL, CurrentElement, imLayout, doc);
                ctrlBase = currentCtrlBaseL;
                currentView = currentCtrlBaseL;
                AtrBuilder.CreateAttributes();

                if (rootView == null)
                    rootView = (View) currentCtrlBaseL;

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) currentCtrlBaseL);
                }
                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);
                currentCtrlBaseL.setLayout(AttributeBuilder.ImLayout.constraintLayout);

            } else if (CurrentElement.getNodeName().equals("LinearLayout")) {
                IMobi_LinearLayout currentCtrlBaseL = new IMobi_LinearLayout(mActivity);
                // Passes the caller's iMLayout instead of imLayout. In recursive calls both come
                // from the parent. At the top of a build, this is the value given to Build, which
                // is null from the one-argument form.
                AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentCtrlBaseL, CurrentElement, iMLayout, doc);
                ctrlBase = currentCtrlBaseL;
                currentView = currentCtrlBaseL;
                AtrBuilder.CreateAttributes();

                if (rootView == null) rootView = (View) currentCtrlBaseL;
                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) currentCtrlBaseL);
                }
                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);
                currentCtrlBaseL.setLayout(AttributeBuilder.ImLayout.LinearLayout);

            } else if (CurrentElement.getNodeName().equals("FrameLayout")) {
                IMobi_FrameLayout currentCtrlBaseL = new IMobi_FrameLayout(mActivity);
                AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentCtrlBaseL, CurrentElement, imLayout, doc);
                ctrlBase = currentCtrlBaseL;
                currentView = currentCtrlBaseL;
                AtrBuilder.CreateAttributes();

                if (rootView == null) rootView = (View) currentCtrlBaseL;

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) currentCtrlBaseL);
                }
                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);
                currentCtrlBaseL.setLayout(AttributeBuilder.ImLayout.LinearLayout);
            } else if (CurrentElement.getNodeName().equals("TextView")) {
                // The helper stores the AttributeBuilder's control properties as the view's tag.
                // The command listener below replaces that tag with the nscreen value on each
                // click.
                IMobiTextView _currentTextView = CreateTextView(CurrentElement, imLayout);
                String CommandEvent = "";
                // A command attribute routes clicks to the AppBase click listener. The listener
                // receives the view with its tag set to the nscreen value, or to an empty string
                // when nscreen is absent.
                Node node = CurrentElement.getAttributes().getNamedItem("command");

                if (node != null) {
                    CommandEvent = node.getNodeValue();
                    String NScreen = "";
                    if (CurrentElement.getAttributes().getNamedItem("nscreen") != null) {
                        NScreen = CurrentElement.getAttributes().getNamedItem("nscreen").getNodeValue();
                    }
                    final String finalCommand = CommandEvent;
                    final String screen = NScreen;

                    _currentTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setTag(screen);
                            ((AppBase) mActivity).clickListener.onclick(v, finalCommand);
                        }
                    });
                }

                // An onclick attribute sends its text to the web command handler instead. A view
                // holds one click listener, so when both command and onclick are present, this
                // later listener is the one that runs.
                String oncommand = "";
                if (CurrentElement.getAttributes().getNamedItem("onclick") != null) {
                    oncommand = CurrentElement.getAttributes().getNamedItem("onclick") != null ?
                            CurrentElement.getAttributes().getNamedItem("onclick").getNodeValue() : "";
                    final String finalCommandE = oncommand;

                    _currentTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AppBase) mActivity).getWebCommandhandler().Execute(finalCommandE);
                        }
                    });
                }


                // TextView never sets ctrlBase, so the element's child nodes are not built by this
                // walk.
                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) _currentTextView);

                }
                AddEventsAndSetElementToArray(CurrentElement, _currentTextView);

            } else if (CurrentElement.getNodeName().equals("EditText")) {
                IMobi_EditText _currentEditText = CreateEditText(CurrentElement, imLayout);
                currentView = _currentEditText;
                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(currentView);
                }
                AddEventsAndSetElementToArray(CurrentElement, _currentEditText);
            } else if (CurrentElement.getNodeName().equals("CheckBox")) {
                IMobi_CheckBox _currentCheckbox = CreateCheckbox(CurrentElement, imLayout);
                currentView = _currentCheckbox;
                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(currentView);
                }
                AddEventsAndSetElementToArray(CurrentElement, _currentCheckbox);
            } else if (CurrentElement.getNodeName().equals("ImageView")) {
                // ImageView receives the element itself in its constructor and is configured here
                // directly. It gets no properties tag, unlike the text-like helpers.
                IMobi_ImageView _currentImageView = new IMobi_ImageView(mActivity, CurrentElement);
                currentView = _currentImageView;
                AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, _currentImageView, CurrentElement, imLayout, doc);
                AtrBuilder.CreateAttributes();

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) _currentImageView);
                }
                AddEventsAndSetElementToArray(CurrentElement, _currentImageView);
            } else if (CurrentElement.getNodeName().equals("TextInputLayout")) {
                IMobi_TextInputLayout _currentTextInputLayoutoutView = CreateTextInputLayout(CurrentElement, imLayout);
                ctrlBase = _currentTextInputLayoutoutView;
                currentView = _currentTextInputLayoutoutView;
                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) _currentTextInputLayoutoutView);
                }

                // The layout takes the child nodes and is the registered control
                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);
            } else if (CurrentElement.getNodeName().equals("ImageButton")) {
                IMobi_ImageButton _currentImageButton = CreateImageButton(CurrentElement, imLayout);
                currentView = _currentImageButton;
                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) _currentImageButton);
                }
                AddEventsAndSetElementToArray(CurrentElement, _currentImageButton);
            } else if (CurrentElement.getNodeName().equals("Button")) {
                Imobi_Button _currentButton = CreateButton(CurrentElement, imLayout);
                currentView = _currentButton;
                // Button reads only the command attribute; onclick and nscreen are not consulted.
                // The view passed to the click listener keeps whatever tag it already had.
                Node node = CurrentElement.getAttributes().getNamedItem("command");
                if (node != null) {
                    String oldCommand = node.getNodeValue();
                    final String finalCommand = oldCommand;
                    _currentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AppBase) mActivity).clickListener.onclick(v, finalCommand);
                        }
                    });
                }

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) _currentButton);
                }
                AddEventsAndSetElementToArray(CurrentElement, _currentButton);
            } else if (CurrentElement.getNodeName().equals("ScrollView")) {
                IMobi_ScrollView _currentScrollView = CreateScrollView(CurrentElement, imLayout);
                ctrlBase = _currentScrollView;
                currentView = _currentScrollView;
                if (rootView == null) rootView = (View) _currentScrollView;

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) _currentScrollView);
                }
                // Set before registration and before the child loop reads the layout kind; card
                // views, icons and geofence views are tagged the same way in their branches.
                _currentScrollView.setLayout(AttributeBuilder.ImLayout.FrameLayout);
                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);

            } else if (CurrentElement.getNodeName().equals("CardView")) {
                IMobi_CardView _currentCardView = CreateCardView(CurrentElement, imLayout);
                ctrlBase = _currentCardView;
                currentView = _currentCardView;

                currentView.invalidate();

                if (rootView == null) rootView = (View) _currentCardView;
                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) _currentCardView);
                }

                _currentCardView.setLayout(AttributeBuilder.ImLayout.FrameLayout);
                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);
            } else if (CurrentElement.getNodeName().equals("BarChart")) {
                // The chart builds its own view from the element. The result can become rootView
                // and is attached to the parent. It gets no AttributeBuilder pass, is not
                // registered in the id map, and its child nodes are not walked.
                IM_BarChart _barChartV = new IM_BarChart(mActivity, CurrentElement);
                View baView_ = _barChartV.CreateChart();
                currentView = baView_;
                if (rootView == null) rootView = currentView;

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(baView_);
                }
            } else if (CurrentElement.getNodeName().toLowerCase().equals("imicon")
                    || CurrentElement.getNodeName().toLowerCase().equals("menuitem")) {

                // imicon and menuitem both produce the same icon control. It receives the raw
                // attributes, its parent and this builder, and it becomes the parent for any child
                // nodes.
                NamedNodeMap attList = CurrentElement.getAttributes();
                ImobiIcon _CurrentIconV = new ImobiIcon(mActivity, attList, parentCtrlBase, this);
                currentView = _CurrentIconV;
                ctrlBase = _CurrentIconV;

                _CurrentIconV.setLayout(AttributeBuilder.ImLayout.RelativeLayout);
                _CurrentIconV.invalidate();

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(currentView);
                }

                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);
            } else if (CurrentElement.getNodeName().toLowerCase().equals("imheaderview")) {
                NamedNodeMap attList = CurrentElement.getAttributes();
                ImobiHeaderView _CurrentIconV = new ImobiHeaderView(mActivity, attList, parentCtrlBase, this);
                currentView = _CurrentIconV;
                ctrlBase = _CurrentIconV;


                _CurrentIconV.setLayout(AttributeBuilder.ImLayout.RelativeLayout);

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(currentView);
                }

                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);

            } else if (CurrentElement.getNodeName().toLowerCase().equals("imgeofence")) {
                NamedNodeMap attList = CurrentElement.getAttributes();
                ImobiGeofenceView _CurrentIconV = new ImobiGeofenceView(mActivity, attList, parentCtrlBase, this);
                currentView = _CurrentIconV;
                ctrlBase = _CurrentIconV;

                _CurrentIconV.setLayout(AttributeBuilder.ImLayout.FrameLayout);

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(currentView);
                }

                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);

            } else if (CurrentElement.getNodeName().equals("View")) {
                // IMobi_View takes the raw attribute map and this builder rather than an
                // AttributeBuilder pass here. It does not set ctrlBase, so it has no children in
                // this walk.
                NamedNodeMap attList = CurrentElement.getAttributes();
                IMobi_View _View = new IMobi_View(mActivity, attList, imLayout, this);
                currentView = _View;

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(currentView);
                }
                AddEventsAndSetElementToArray(CurrentElement, _View);
            } else if (CurrentElement.getNodeName().toLowerCase().equals("imbadge")) {
                NamedNodeMap attList = CurrentElement.getAttributes();
                // The badge receives its parent control as well as its attributes. Like the other
                // leaf kinds, its child nodes are not walked.
                ImBadge _View = new ImBadge(mActivity, attList, parentCtrlBase);
                currentView = _View;

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(currentView);
                }
                AddEventsAndSetElementToArray(CurrentElement, _View);
            } else if (CurrentElement.getNodeName().equals("TextClock")) {
                IMobi_TextClock _currentTextView = CreateTextClock(CurrentElement, imLayout);
                currentView = _currentTextView;
                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(currentView);
                }
                AddEventsAndSetElementToArray(CurrentElement, _currentTextView);
            } else if (CurrentElement.getNodeName().toLowerCase().equals("child")) {
                // A child wrapper creates no view. Its parent becomes ctrlBase, so its own child
                // nodes are attached directly to that parent. With no parent, ctrlBase stays null
                // and the wrapper's subtree is skipped.
                currentView = null;
                ctrlBase = currentCtrlBase;

            } else if (CurrentElement.getNodeName().toLowerCase().equals("webview")) {
                IMobi_Webview webiew = CreateWebView(CurrentElement, imLayout);
                currentView = webiew;

                // The web view is registered before it is attached, the reverse of most branches.
                // Its child nodes are not walked.
                AddEventsAndSetElementToArray(CurrentElement, webiew);

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(webiew);

                }
            } else if (CurrentElement.getNodeName().toLowerCase().equals("item")) {
                // Same pass-through as child: the element's children are attached to the enclosing
                // control.
                currentView = null;
                ctrlBase = currentCtrlBase;
            } else if (CurrentElement.getNodeName().toLowerCase().equals("viewpager")) {
                NamedNodeMap attList = CurrentElement.getAttributes();
                // The pager receives its parent, this builder and the flag true. It is registered
                // before being attached and does not set ctrlBase, so its child nodes are not
                // walked here.
                ImViewPager imlistCtrl = new ImViewPager(mActivity, attList, parentCtrlBase, this,true);
                currentView = imlistCtrl;

                AddEventsAndSetElementToArray(CurrentElement, imlistCtrl);

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(imlistCtrl);
                }


            } else if (CurrentElement.getNodeName().toLowerCase().equals("imgmap")) {
                NamedNodeMap attList = CurrentElement.getAttributes();
                IM_GMap mapview = new IM_GMap(mActivity, attList, parentCtrlBase);
                ctrlBase = mapview;
                currentView = mapview;

                // The map control gets AttributeBuilder attributes using the caller's iMLayout,
                // and becomes the parent for child nodes.
                AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, (View) mapview, CurrentElement, iMLayout, doc);
                AtrBuilder.CreateAttributes();

                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) mapview);
                }


            }
            else if (CurrentElement.getNodeName().toLowerCase().equals("mapview")) {
                NamedNodeMap attList = CurrentElement.getAttributes();
                // Unlike imgmap, this map view gets no AttributeBuilder pass here. It still
                // becomes the parent for child nodes and is registered before it is attached.
                ImobiMapView mapview = new ImobiMapView(mActivity, attList, parentCtrlBase, this);
                ctrlBase = mapview;
                currentView = mapview;

                AddEventsAndSetElementToArray(CurrentElement, ctrlBase);

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild((View) mapview);
                }


            } else if (CurrentElement.getNodeName().toLowerCase().equals("recyclerview")) {
                NamedNodeMap attList = CurrentElement.getAttributes();
                // The recycler view is registered before it is attached and does not set ctrlBase,
                // so its child nodes are left to the control itself or ignored.
                ImRecyclerView imlistCtrl = new ImRecyclerView(mActivity, attList, parentCtrlBase, this,true);
                currentView = imlistCtrl;

                AddEventsAndSetElementToArray(CurrentElement, imlistCtrl);

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(imlistCtrl);
                }
            } else if (CurrentElement.getNodeName().toLowerCase().equals("list")) {
                NamedNodeMap attList = CurrentElement.getAttributes();
                // The list receives the element node itself and starts with the LinearLayout kind,
                // then is switched to AbsListView. It can become rootView, but ctrlBase stays
                // null, so its child nodes are not walked here.
                ImobiListView _List = new ImobiListView(CurrentElement, mActivity, attList, AttributeBuilder.ImLayout.LinearLayout, parentCtrlBase);
                currentView = _List;

                _List.setLayout(AttributeBuilder.ImLayout.AbsListView);

                if (rootView == null) rootView = currentView;

                if (parentCtrlBase != null) {
                    parentCtrlBase.AddChild(currentView);
                }
                AddEventsAndSetElementToArray(CurrentElement, _List);

            } else if (CurrentElement.getNodeName().toLowerCase().equals("gridview")) {
                NamedNodeMap attList = CurrentElement.getAttributes();
                // The "type" attribute selects a grid ("1") or a bottom navigation ("2")
                Node node = attList.getNamedItem("type");
                // A gridview without a type attribute leaves node null. The resulting exception is
                // caught below, which skips the element and its children. A type other than "1" or
                // "2" creates nothing.
                if (node.getNodeValue().equals("1")) {
                    ImGridView _List = new ImGridView(mActivity, attList, parentCtrlBase, this,true);
                    ctrlBase = _List;
                    currentView = _List;
                    _List.invalidate();

                    if (parentCtrlBase != null) {
                        parentCtrlBase.AddChild(currentView);
                    }
                    _List.setLayout(AttributeBuilder.ImLayout.AbsListView);
                    AddEventsAndSetElementToArray(CurrentElement, ctrlBase);

                } else if (node.getNodeValue().equals("2")) {
                    ImBottomNavigationView _List = new ImBottomNavigationView(mActivity, attList, parentCtrlBase, this,true);
                    ctrlBase = _List;
                    currentView = _List;
                    if (parentCtrlBase != null) {
                        parentCtrlBase.AddChild(currentView);
                    }
                    _List.setLayout(AttributeBuilder.ImLayout.AbsListView);
                    AddEventsAndSetElementToArray(CurrentElement, ctrlBase);
                }
            }

            LogEndDuration(dateStart, CurrentElement.getNodeName());

            // Only elements that set ctrlBase have their children built, and each child's layout
            // kind is read from ctrlBase after setLayout has run. For example, a ScrollView
            // holding two LinearLayouts builds both under the scroll view, each seeing the
            // FrameLayout kind.
            if (ctrlBase != null) {
                if (CurrentElement.hasChildNodes()) {
                    for (int i = 0; i < CurrentElement.getChildNodes().getLength(); i++) {
                        Node cNode = CurrentElement.getChildNodes().item(i);
                        BuildElements(cNode, ctrlBase, ctrlBase.getIMLayout());
                    }
                }
            }
        } catch (Exception ex) {
            // Logs and returns. Anything already attached or registered for this element stays in
            // place.
            Logger.error(ex);
        }
    }

    /**
     * Each Create helper constructs the control on mActivity, applies the element's attributes
     * together with the shared Document, and returns the control unattached. Attaching and
     * registering are left to BuildElements.
     */
    private IMobi_ImageButton CreateImageButton(Node child, AttributeBuilder.ImLayout imLayout) {
        IMobi_ImageButton currentButton = new IMobi_ImageButton(mActivity);
        AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentButton, child, imLayout, doc);
        AtrBuilder.CreateAttributes();
        return currentButton;
    }

    private IMobi_ScrollView CreateScrollView(Node Child, AttributeBuilder.ImLayout imLayout) {
        IMobi_ScrollView CurrentScrollView = new IMobi_ScrollView(mActivity);
        AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, (View) CurrentScrollView, Child, imLayout, doc);
        AtrBuilder.CreateAttributes();
        return CurrentScrollView;
    }

    private IMobi_CardView CreateCardView(Node child, AttributeBuilder.ImLayout layout) {
        IMobi_CardView CurrentCardView = new IMobi_CardView(mActivity);
        AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, CurrentCardView, child, layout, doc);
        AtrBuilder.CreateAttributes();
        return CurrentCardView;
    }

    private Imobi_Button CreateButton(Node element, AttributeBuilder.ImLayout imLayout) {
        Imobi_Button currentButton = new Imobi_Button(mActivity, element);
        AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentButton, element, imLayout, doc);
        AtrBuilder.CreateAttributes();
        return currentButton;
    }
    private IMobi_Webview CreateWebView(Node element, AttributeBuilder.ImLayout imLayout) {
        IMobi_Webview currentView = new IMobi_Webview(mActivity, element);
        AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentView, element, imLayout, doc);
        AtrBuilder.CreateAttributes();
        return currentView;
    }
    /**
     * The text-like helpers (TextView, TextClock, EditText, CheckBox, TextInputLayout) also store
     * getmControlProperties() as the view tag after the attributes are applied.
     */
    private IMobiTextView CreateTextView(Node element, AttributeBuilder.ImLayout iMLayout) {

        IMobiTextView currentTextView = new IMobiTextView(mActivity);

        AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentTextView, element, iMLayout, doc);
        AtrBuilder.CreateAttributes();

        currentTextView.setTag(AtrBuilder.getmControlProperties());

        return currentTextView;
    }

    private IMobi_TextClock CreateTextClock(Node element, AttributeBuilder.ImLayout iMLayout) {
        IMobi_TextClock currentTextView = new IMobi_TextClock(mActivity);
        AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentTextView, element, iMLayout, doc);
        AtrBuilder.CreateAttributes();

        currentTextView.setTag(AtrBuilder.getmControlProperties());
        return currentTextView;
    }


    private IMobi_EditText CreateEditText(Node element, AttributeBuilder.ImLayout iMLayout) {

        IMobi_EditText currentEditText = new IMobi_EditText(mActivity);
        AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentEditText, element, iMLayout, doc);
        AtrBuilder.CreateAttributes();
        currentEditText.setTag(AtrBuilder.getmControlProperties());
        return currentEditText;
    }

    private IMobi_CheckBox CreateCheckbox(Node element, AttributeBuilder.ImLayout iMLayout) {

        IMobi_CheckBox currentCheckbox = new IMobi_CheckBox(mActivity);
        AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, currentCheckbox, element, iMLayout, doc);
        AtrBuilder.CreateAttributes();
        currentCheckbox.setTag(AtrBuilder.getmControlProperties());
        return currentCheckbox;
    }

    private IMobi_TextInputLayout CreateTextInputLayout(Node CurrentElement, AttributeBuilder.ImLayout iMLayout) {
        IMobi_TextInputLayout CurrentTextInputLayout = new IMobi_TextInputLayout(mActivity);
        AttributeBuilder AtrBuilder = new AttributeBuilder(mActivity, CurrentTextInputLayout, CurrentElement, iMLayout, doc);
        AtrBuilder.CreateAttributes();
        CurrentTextInputLayout.setTag(AtrBuilder.getmControlProperties());
        return CurrentTextInputLayout;
    }

    /**
     * Copies the root element's title attribute into mTitle; when the attribute is absent, the old
     * value stays. Any exception is printed and ignored, so the build continues.
     */
    private void GetTitle(Node FirstChild) {
        try {
            NamedNodeMap attList = FirstChild.getAttributes();
            if (attList.getNamedItem("title") != null)
                mTitle = attList.getNamedItem("title").getNodeValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Elapsed wall-clock milliseconds since startTime, written to logcat only in debug builds. For
     * example, 12 ms spent on a TextView logs "time = 12 msec  Element :TextView".
     */
    private void LogEndDuration(Date startTime, String Name) {
        java.util.Date dateEnd = new java.util.Date();
        long DiffTime = dateEnd.getTime() - startTime.getTime();

        if (imobiClient.isdebugBuild) {
            Log.d(TAG, "time = " + DiffTime + " msec " + " Element :" + Name);
        }
    }

    /**
     * The brackets are escaped, so the regular expression matches the literal text [version].
     * Every occurrence becomes the string form of DatabaseHelper.APP_Version: with a value of 3,
     * src="a[version].png" becomes src="a3.png". A null input throws, and both Build methods catch
     * that.
     */
    private String ReplaceKeyWords(String XMLDoc) {
        String Xml;
        Xml = XMLDoc.replaceAll("\\[version\\]", String.valueOf(DatabaseHelper.APP_Version));
        return Xml;
    }

    /**
     * Serializes a node with an identity Transformer, leaving out the XML declaration and
     * indenting the output. On a TransformerException it prints a message and returns whatever
     * reached the writer, possibly an empty string.
     */
    private String nodeToString(Node node) {
        StringWriter sw = new StringWriter();

        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
            System.out.println("nodeToString Transformer Exception");
        }

        return sw.toString();
    }

    /**
     * Builds a standalone tree with no parent control and a null layout argument, and does not
     * read the title. It returns rootView, which is null if parsing fails or no root-capable
     * element is built. On failure the input text is also logged; it is keyword-replaced when that
     * step succeeded.
     */
    public View Build(String strWebService) {
        try {
            strWebService = ReplaceKeyWords(strWebService);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(strWebService));
            // Stored in the doc field so the AttributeBuilders created during the walk can receive
            // it.
            doc = db.parse(is);

            Node FirstChild = doc.getDocumentElement();

            BuildElements(FirstChild, null, null);
        } catch (Exception ex) {
            Logger.error(ex);
            Logger.Log("Settings: " + strWebService);
        }

        return rootView;
    }

    /**
     * Builds under an existing control: the root element is attached to parentCtrlBase and takes
     * its layout kind from it. iMLayout reaches only the branches that read the argument directly.
     * The root's title attribute is read first. The returned rootView is the root element only
     * when it is root-capable and no earlier build set rootView.
     */
    public View Build(String strWebService, IMobi_CtrlBase parentCtrlBase, AttributeBuilder.ImLayout iMLayout) {

        try {
            String Xml = ReplaceKeyWords(strWebService);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(Xml));
            doc = db.parse(is);

            Node FirstChild = doc.getDocumentElement();
            GetTitle(FirstChild);
            BuildElements(FirstChild, parentCtrlBase, iMLayout);

        } catch (Exception ex) {
            Logger.error(ex);
        }

        return rootView;
    }

    /**
     * Returns the same map passed to the constructor, now holding every control registered by the
     * builds.
     */
    public HashMap<String, IMobi_CtrlBase> getmCtrlBasehashList() {
        return mCtrlBasehashList;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
