/*
 * Links parent selection controls to dependent child controls and reloads the children's item
 * lists whenever a parent selection changes. Add and AddSubfield record a child under a key in one
 * of two maps and, on the first call for that key, attach a selection listener to the parent's
 * dropdown or Spinner. Each selection starts an AsyncRelation on the shared thread pool. It shows
 * a progress dialog, fetches filtered items from the web-service client in the background for each
 * registered child, and posts the adapter or data-source updates back to the UI thread. The
 * parent's new selection is then stored in the screen's instance state and may trigger
 * select-change and web-validation handling.
 */
package com.rendatec.imobs.core.fieldrelation;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.LookupAdapter;
import com.rendatec.imobs.core.data.lookup.IMobi_lookup;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DropDown;
import com.rendatec.imobs.core.ui.ctrl.IMobi_control;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FieldRelationHandler {

	/**
	 * Children registered by Add, keyed by the caller's fieldName. AsyncRelation looks them up as
	 * parent field id + "_" + parent instance, so Add must build its key the same way for a child
	 * to be refreshed.
	 */
	private HashMap<String, ArrayList<IMobiCtrl>> mchildHashMap = new HashMap<String, ArrayList<IMobiCtrl>>();
	/**
	 * Children registered by AddSubfield; AsyncRelation looks these up by the parent's field id
	 * alone, with no instance suffix.
	 */
	private HashMap<String, ArrayList<IMobiCtrl>> mSubformChildHashmap = new HashMap<String, ArrayList<IMobiCtrl>>();
	/**
	 * First parent seen for each key, shared by both Add methods. A key being present means its
	 * listener was already attached, so the same key used later in either method gets no second
	 * listener.
	 */
	private HashMap<String, IMobiCtrl> mParentHashMap = new HashMap<String, IMobiCtrl>();
	
	private Screenbase mscreenBase;
	private ControlBuilder mControlBuilder;
	/**
	 * The screen supplies instance state, the progress dialog, UI-thread posting and the adapter
	 * context; the builder handles select-change events and web validation.
	 */
	public FieldRelationHandler(Screenbase scrnBase, ControlBuilder ctrlbuilder){
		mscreenBase = scrnBase;
		mControlBuilder = ctrlbuilder;
	}
	
	/**
	 * Runs a "dropdown" search for field fldID, filtered by filterColumn matching filterValues
	 * (one id or a comma-joined list), and turns each returned row into a Lookup. The search
	 * result is returned directly, so the call runs on the calling thread; every caller here is
	 * inside doInBackground.
	 */
	private ArrayList<Lookup> GetDropdown(String fldID, String searchText, String filterColumn, String filterValues, boolean isOnline) {

        //For Dropdown only
        ArrayList<Lookup> items = new ArrayList<Lookup>();
        // Never returns null. If the call or parsing throws, whatever items were collected so far
        // are returned, with the placeholder when none were collected.
        try {
            //Get field lookup criteria/definition from webservice
            IMobi_lookup deffs = imobiClient.GetInstance(null, null).Search(null, fldID, "dropdown", "", isOnline, filterColumn, filterValues, searchText);
            // A missing or empty result leaves items empty, which falls through to the placeholder
            // below.
            if (deffs != null && deffs.getContentValuesList() != null && deffs.getContentValuesList().size() > 0) {
                for (ContentValues cv : deffs.getContentValuesList()) {
                    // VALUE is the display text and ID is the item id, in the order the Lookup
                    // constructor takes them; EXTRA_ATTRIBUTE carries an image item's attributes.
                    Lookup l = new Lookup(cv.getAsString("VALUE"), cv.getAsString("ID"), cv.getAsString("EXTRA_ATTRIBUTE"));
                    // VF is optional; rows without it are added without setVisibleFields being
                    // called.
                    if (cv.get("VF") != null) {
                        l.setVisibleFields(cv.getAsString("VF"));
                    }
                    items.add(l);
                }
            }

            // Example: a search returning zero rows yields a one-item list, "--Not set--" with id
            // "0".
            if (items.isEmpty()) {
                items.add(0, new Lookup("--Not set--", "0"));
            }

        } catch (Exception ex) {
            Logger.Log(ex);
            if (items.isEmpty()) {
                items.add(0, new Lookup("--Not set--", "0"));
            }
        }

        return items;
    }

	/**
	 * Runs a "lookup" search and builds items from the XML in the result's settings string rather
	 * than from its content values. Each child node of the root must carry name and id attributes;
	 * vf is optional. Any exception ends parsing and returns the items collected so far, and
	 * unlike GetDropdown no placeholder is added, so the list can be empty.
	 */
	private ArrayList<Lookup> GetLookup(String fldID,String searchText,String lookupFilters) {
        ArrayList<Lookup> items = new ArrayList<Lookup>();
        try
        {
        	IMobi_lookup deffs = imobiClient.GetInstance(null, null).Search(null, fldID, "lookup", "",false, searchText, lookupFilters);
	            //Parse XML
            if (deffs != null) {
            	
		            //XML Handling
		            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		            DocumentBuilder db = dbf.newDocumentBuilder();
		            InputSource is = new InputSource();
		            is.setCharacterStream(new StringReader(deffs.getmSettings()));
		            Document doc = db.parse(is);
		            // Only direct children of the root element are read; nested elements are not
		            // visited.
		            NodeList nodes = doc.getDocumentElement().getChildNodes(); 
	
		            for (int i = 0; i < nodes.getLength(); i++) {
		     		    NamedNodeMap childAttributes = nodes.item(i).getAttributes();
		    		    
		    		    
		                String textValue = childAttributes.getNamedItem("name").getNodeValue();
		                String idValue = childAttributes.getNamedItem("id").getNodeValue();
		                Lookup l = new Lookup(textValue,idValue);
		                if (childAttributes.getNamedItem("vf") != null) {
		                    String vvalue = childAttributes.getNamedItem("vf").getNodeValue();
		                    l.setVisibleFields(vvalue);
		                }
		                items.add(l);
		            }
		        }
        }
        catch (Exception ex)
        {
            Logger.Log(ex);
        }

        return items;
    }
	
	/**
	 * Registers ctrl as a child of parentCtrl under fieldName. Only the first call for a fieldName
	 * stores the parent and attaches a listener; later calls only append, so adding the same ctrl
	 * twice refreshes it twice per selection.
	 */
	public void Add(String fieldName,IMobiCtrl parentCtrl, IMobiCtrl ctrl){
		
		if(mParentHashMap.get(fieldName) == null){
			mParentHashMap.put(fieldName, parentCtrl);
			
			// Exact class comparison: a subclass of IMobi_DropDown does not match and takes the
			// Spinner branch.
			if(parentCtrl.getIMobi_control() != null && parentCtrl.getIMobi_control().getClass().equals(IMobi_DropDown.class)){
				IMobi_DropDown parentDropdownCtrl = (IMobi_DropDown) parentCtrl.getIMobi_control();
				
				parentDropdownCtrl.setOnItemSelectedListener(new IMobi_DropDown.OnPopupItemSelectedListener() {
					@Override
					public void onItemSelected(IMobi_DropDown dropdownCtrl, int pos) {
						
						AsyncRelation t = new AsyncRelation(dropdownCtrl, pos);
                        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
				});
			}else {
				// Other parents must expose their Spinner in slot 2 of getCtrl(), with the
				// IMobiCtrl as its tag, because doInBackground casts getTag() back. When getCtrl()
				// is null the parent is still recorded but gets no listener, and later calls for
				// this key do not retry.
				View[] ctrls = parentCtrl.getCtrl();
				
				if(ctrls != null){
					Spinner s = (Spinner)ctrls[2];
					s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						
							Spinner parentSpinner = (Spinner)parent;
							AsyncRelation t = new AsyncRelation(parentSpinner, position);
                            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
						}
	
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
					});
				}
			}
			
	
		}
		
		//Get child control
		ArrayList<IMobiCtrl> childCtrl = mchildHashMap.get(fieldName);
		// The first child for a key creates its list; later children append in registration order,
		// which is the refresh order.
		if(childCtrl == null){
			childCtrl = new ArrayList<IMobiCtrl>();
			mchildHashMap.put(fieldName, childCtrl);
		}
		//Add control in array
		childCtrl.add(ctrl);
	}
	
	/**
	 * Same registration as Add but into the subform map. Because the parent map is shared,
	 * whichever method is called first for a key attaches the listener.
	 */
	public void AddSubfield(String fieldName,IMobiCtrl parentCtrl, IMobiCtrl ctrl){
		
		if(mParentHashMap.get(fieldName) == null){
			mParentHashMap.put(fieldName, parentCtrl);
			
			if(parentCtrl.getIMobi_control() != null && parentCtrl.getIMobi_control().getClass().equals(IMobi_DropDown.class)){
				IMobi_DropDown parentDropdownCtrl = (IMobi_DropDown) parentCtrl.getIMobi_control();
				
				parentDropdownCtrl.setOnItemSelectedListener(new IMobi_DropDown.OnPopupItemSelectedListener() {
					@Override
					public void onItemSelected(IMobi_DropDown dropdownCtrl, int pos) {
						
						AsyncRelation t = new AsyncRelation(dropdownCtrl, pos);
                        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
				});
			}else {
				View[] ctrls = parentCtrl.getCtrl();
				
				if(ctrls != null){
					Spinner s = (Spinner)ctrls[2];
					s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						
							Spinner parentSpinner = (Spinner)parent;
							AsyncRelation t = new AsyncRelation(parentSpinner, position);
                            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
						}
	
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
					});
				}
			}
			
	
		}
		
		//Get child control
		ArrayList<IMobiCtrl> childCtrl = mSubformChildHashmap.get(fieldName);
		if(childCtrl == null){
			childCtrl = new ArrayList<IMobiCtrl>();
			mSubformChildHashmap.put(fieldName, childCtrl);
		}
		//Add control in array
		childCtrl.add(ctrl);
	}
	
	/**
	 * Returns null when nothing was registered under fieldName; subform children are not included.
	 */
	public ArrayList<IMobiCtrl> Get(String fieldName){
		return mchildHashMap.get(fieldName);
	}
		
	/**
	 * Background refresh for one parent selection. Exactly one of spinner or dropdownCtrl is set,
	 * depending on the constructor used, and that choice decides how the parent control, its
	 * selected id and its selected item are read throughout.
	 */
	private class AsyncRelation extends AsyncTask<String, Integer, String> {

		Spinner spinner;
        IMobi_DropDown dropdownCtrl;
        /**
         * Selected index; read only on the dropdown path, since the Spinner path asks the Spinner
         * for its selection.
         */
        int position;
		private AsyncRelation(Spinner parentSpinner, int parentPosition){
			spinner = parentSpinner;
            position = parentPosition;
		}

        private AsyncRelation(IMobi_DropDown parentCtrl, int parentPosition){
            dropdownCtrl = parentCtrl;
            position = parentPosition;
        }
		/**
		 * Linear search for the first item whose Lookup id equals value; every adapter item must
		 * be a Lookup. Returns 0 when nothing matches, so an unknown saved value selects the first
		 * item, such as the "--Not set--" placeholder.
		 */
		private int GetSpinnerIndex(Spinner spinner, String value){
			
		    int index = 0;
            int size = spinner.getAdapter().getCount();
            for (int i = 0; i < size; i++) {
                if (((Lookup) spinner.getItemAtPosition(i)).getId().equals(value)) {
                    index = i;
                    break;
                }
            }

		    return index;
		}

		
		/**
		 * Compares the parent's current item id with the state stored for ctrl's field. Callers
		 * pass the parent control, so the state key and events belong to the parent. Example:
		 * stored "5", selected "7" → state becomes "7", SetOnSelectChange runs if related fields
		 * exist, then web validation; a second call with "7" does nothing.
		 */
		private void RaiseOnchange(IMobiCtrl ctrl) {
			String oldvalue = "";
            
            Lookup item;
            if(spinner != null) {
            	item = (Lookup) spinner.getSelectedItem();
            } else {
            	// position was captured when the listener fired, so this is the item chosen at
            	// that time.
            	item = dropdownCtrl.getmItems().get(position);
            }
        
            oldvalue = mscreenBase.GetInstanceState(ctrl.getFieldId());

            if (!oldvalue.equals(item.getId())) {
                mscreenBase.SetInstanceState(ctrl.getFieldId(), item.getId());

                //Set Onchange triggered events
                if (ctrl.getrelatedFields().length() > 0) {
                    mControlBuilder.SetOnSelectChange(ctrl, item, ctrl.getmFieldMap());
                }

                mControlBuilder.ExecuteWebValidation(ctrl, item.getId());
            }
        }
        
		/**
		 * Refreshes main-screen children first, then subform children. Network fetches run here,
		 * and every view change is posted with runOnUiThread. An exception is logged and skips the
		 * remaining children; updates already posted stay applied.
		 */
		@Override
		protected String doInBackground(String... param) {
			
			try{
					
				IMobiCtrl parentCtrl = null;
				if(spinner != null) {
					parentCtrl = (IMobiCtrl)spinner.getTag();
				} else {
					parentCtrl = dropdownCtrl.getmIMobiCtrl();
				}
				
				// Example: parent field id "12" at instance 3 gives the key "12_3".
				ArrayList<IMobiCtrl> childCtrl = mchildHashMap.get(parentCtrl.getFieldId() + "_" + parentCtrl.getInstance());
				if(childCtrl != null){
					for(int j=0  ; j <childCtrl.size() ; j++){
							
						final IMobiCtrl ctrl = childCtrl.get(j);
					     // Datatypes "16", "111" and "126" (dropdowns, image lookup) take the items through
					     // their control; every other datatype must expose a Spinner in slot 2.
					     if(ctrl.getDatatype().equals("16") || ctrl.getDatatype().equals("111") || ctrl.getDatatype().equals("126")){
							 //Dropdown
							 IMobi_control dropDownCtrl = ctrl.getIMobi_control();
							 final ArrayList<Lookup> items;
							 // The child's relation column is passed as both searchText and
							 // filterColumn, and the filter value is the parent's selected item
							 // id.
							 if(spinner != null){
							 	 items = GetDropdown(ctrl.getFieldId(), ctrl.getFieldRelChildColumn(), ctrl.getFieldRelChildColumn(), Long.toString(spinner.getSelectedItemId()), ctrl.isOnline());
							 }else {
								 items = GetDropdown(ctrl.getFieldId(), ctrl.getFieldRelChildColumn(), ctrl.getFieldRelChildColumn(), Long.toString(parentCtrl.getSelectedItem()), ctrl.isOnline());
							 }
							 
							 final IMobi_control dropDownCtrlInstance = dropDownCtrl;
							 
							 // SetDataSource changes views, so it is posted to the UI thread.
							 mscreenBase.runOnUiThread(new Runnable() {
				                    public void run() {
					                    dropDownCtrlInstance.SetDataSource(items);
				                    }
			                     }
		                     );
						}
						else {
							//Lookup
							final ArrayList<Lookup> tempItems = new ArrayList<Lookup>();
		
							// Lookup children must also expose their Spinner in slot 2.
							final Spinner targetCtrl = (Spinner) ctrl.getCtrl()[2];
		
							// Get parent values
							String[] parentFields = ctrl.getmRelatedParentFields().split(",");
							//
							List<String> parentValues = new ArrayList<String>();
		
							// Values follow the order of the comma-separated related parent
							// fields. Names found in neither map are skipped, so the joined list
							// can be shorter than the field list.
							for (String parentField : parentFields) {
								// Same-screen fields are checked first, so a name present in both
								// maps uses the same-screen Spinner.
								if(ctrl.getmFieldMap().containsKey(parentField)){
									// parent field loaded from same screen
									Spinner parentFieldSpinner = (Spinner) ctrl.getmFieldMap().get(parentField).getCtrl()[2];
									parentValues.add(String.valueOf(parentFieldSpinner.getSelectedItemId()));
								}
								else if (ctrl.getmParentFieldMap().containsKey(parentField)) {
									// parent field loaded from control parent
									Spinner parentFieldSpinner = (Spinner) ctrl.getmParentFieldMap().get(parentField).getCtrl()[2];
									parentValues.add(String.valueOf(parentFieldSpinner.getSelectedItemId()));
								} 
							}
							
							LookupAdapter adpt;
							if (spinner != null) {
		
								// When a parent field value is not set ("0") skip the
								// web-service call and add an empty lookup
		
								if (parentValues.contains("0")) {
									tempItems.add(new Lookup("--Not set--", "0"));
		
								} else {
		
									tempItems.clear();
									// Example: parents with selected ids 4 and 9 send the filter
									// value "4,9".
									tempItems.addAll(GetDropdown(
											ctrl.getFieldId(),
											ctrl.getFieldRelChildColumn(),
											ctrl.getFieldRelChildColumn(),
											TextUtils.join(",", parentValues),ctrl.isOnline()));
								}
		
							} else {
		
								// A dropdown-triggered refresh ignores the other parent fields and
								// filters only by the triggering parent's selection, with no "0"
								// check.
								tempItems.clear();
								tempItems.addAll(GetDropdown(
										ctrl.getFieldId(),
										ctrl.getFieldRelChildColumn(),
										ctrl.getFieldRelChildColumn(),
										Long.toString(parentCtrl.getSelectedItem()),ctrl.isOnline()));
							}
		
							adpt = new LookupAdapter(mscreenBase, tempItems, R.layout.lookup);
							final LookupAdapter tempAdp = adpt;
							final IMobiCtrl parentCtrlInstance = parentCtrl;
							
							// The saved value is read before posting and reapplied after the
							// adapter swap.
							final String savedValue = ctrl.getEditValue();
							mscreenBase.runOnUiThread(new Runnable() {
								public void run() {
		
									// Without a saved value the Spinner keeps whatever selection
									// the new adapter gives it.
									targetCtrl.setAdapter(tempAdp);
		
									// Set default selected item from saved data
									if (savedValue != null && savedValue.length() > 0) {
										int fieldSpinnerIndex = GetSpinnerIndex(targetCtrl,savedValue);
										targetCtrl.setSelection(fieldSpinnerIndex);
									}
		
									// On the main screen the parent's change handling runs for
									// each refreshed lookup child, even without a saved value.
									// After the first call the stored state already matches, so
									// the later calls change nothing.
									RaiseOnchange(parentCtrlInstance);
		
								}
							});
		
						}
					}
				}
				
				//Check subform
				ArrayList<IMobiCtrl> childSbformCtrl = mSubformChildHashmap.get(parentCtrl.getFieldId());
				// Subform children go through the same two branches, with two differences:
				// parent-control fields are searched before same-screen fields, and change
				// handling runs only when the child has a saved value.
				if(childSbformCtrl != null){
					for(int j=0  ; j <childSbformCtrl.size() ; j++){
							
						final IMobiCtrl ctrl = childSbformCtrl.get(j);
					     if(ctrl.getDatatype().equals("16") || ctrl.getDatatype().equals("111") || ctrl.getDatatype().equals("126")){
							 //Dropdown
							 IMobi_control dropDownCtrl = ctrl.getIMobi_control();
							 final ArrayList<Lookup> items;
							 if(spinner != null){
							 	 items = GetDropdown(ctrl.getFieldId(), ctrl.getFieldRelChildColumn(), ctrl.getFieldRelChildColumn(), Long.toString(spinner.getSelectedItemId()), ctrl.isOnline());
							 }else {
								 items = GetDropdown(ctrl.getFieldId(), ctrl.getFieldRelChildColumn(), ctrl.getFieldRelChildColumn(), Long.toString(parentCtrl.getSelectedItem()), ctrl.isOnline());
							 }
							 
							 final IMobi_control dropDownCtrlInstance = dropDownCtrl;
							 
							 mscreenBase.runOnUiThread(new Runnable() {
				                    public void run() {
					                    dropDownCtrlInstance.SetDataSource(items);
				                    }
			                     }
		                     );
						}
						else {
							//Lookup
							final ArrayList<Lookup> tempItems = new ArrayList<Lookup>();
		
							final Spinner targetCtrl = (Spinner) ctrl.getCtrl()[2];
		
							// Get parent values
							String[] parentFields = ctrl.getmRelatedParentFields().split(",");
							//
							List<String> parentValues = new ArrayList<String>();
		
							for (String parentField : parentFields) {
								 // Order reversed from the main-screen loop: when a name is in
								 // both maps, the control parent's field wins.
								 if(ctrl.getmParentFieldMap().containsKey(parentField)){
									 // parent field loaded from control parent
									 Spinner parentFieldSpinner = (Spinner) ctrl.getmParentFieldMap().get(parentField).getCtrl()[2];
									 parentValues.add(String.valueOf(parentFieldSpinner.getSelectedItemId()));
								 }
								 else if(ctrl.getmFieldMap().containsKey(parentField)){
									// parent field loaded from same screen
									Spinner parentFieldSpinner = (Spinner) ctrl.getmFieldMap().get(parentField).getCtrl()[2];
									parentValues.add(String.valueOf(parentFieldSpinner.getSelectedItemId()));
								}
							}
							
							LookupAdapter adpt;
							if (spinner != null) {
		
								// When a parent field value is not set ("0") skip the
								// web-service call and add an empty lookup
		
								if (parentValues.contains("0")) {
									tempItems.add(new Lookup("--Not set--", "0"));
		
								} else {
		
									tempItems.clear();
									tempItems.addAll(GetDropdown(
											ctrl.getFieldId(),
											ctrl.getFieldRelChildColumn(),
											ctrl.getFieldRelChildColumn(),
											TextUtils.join(",", parentValues),ctrl.isOnline()));
								}
		
							} else {
		
								tempItems.clear();
								tempItems.addAll(GetDropdown(
										ctrl.getFieldId(),
										ctrl.getFieldRelChildColumn(),
										ctrl.getFieldRelChildColumn(),
										Long.toString(parentCtrl.getSelectedItem()),ctrl.isOnline()));
							}
		
							adpt = new LookupAdapter(mscreenBase, tempItems, R.layout.lookup);
							final LookupAdapter tempAdp = adpt;
							final IMobiCtrl parentCtrlInstance = parentCtrl;
							
							final String savedValue = ctrl.getEditValue();
							mscreenBase.runOnUiThread(new Runnable() {
								public void run() {
		
									targetCtrl.setAdapter(tempAdp);
		
									// Set default selected item from saved data
									if (savedValue != null && savedValue.length() > 0) {
										int fieldSpinnerIndex = GetSpinnerIndex(targetCtrl,savedValue);
										targetCtrl.setSelection(fieldSpinnerIndex);
		
										// Raised only when a saved value exists, unlike the
										// main-screen loop.
										RaiseOnchange(parentCtrlInstance);
									}
		
								}
							});
		
						}
					}
				}
							
				
			}catch(Exception e){
					// Logged rather than rethrown so the task still completes and onPostExecute
					// clears the dialog.
					Logger.error(e);
			}			
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// doInBackground always returns, so the dialog is cleared even after a caught
			// exception.
			mscreenBase.ClearProgressDialog();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the background work starts; ClearProgressDialog in
			// onPostExecute removes it.
			mscreenBase.showDialog(1);
			
		}
	}
}
