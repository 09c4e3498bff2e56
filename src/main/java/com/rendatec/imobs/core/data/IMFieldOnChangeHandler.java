/*
 * Keeps an autosave of one form field's edits in an IMobiAutoSaveData object and writes it to
 * storage after every change. When enabled, the constructor loads an earlier save under the key
 * s_<screenId>_<fieldId> and marks hasAutoSaved; SaveData and ClearData use the same key.
 * HandleOnChange records values for the main form (instance 0) or for a numbered subform instance,
 * and HandleSubFormInstanceOnChange records a subform's instance count. With autosave off,
 * saveData stays null and the change handlers do nothing; storage errors are caught and printed.
 */
package com.rendatec.imobs.core.data;

import android.content.Context;

import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Util.FileManager;

import java.util.Date;
import java.util.HashMap;

public class IMFieldOnChangeHandler{
	private boolean mHasAutoSave;
	private String mScreenId;
	/**
	 * Defaults to 24 and is replaced only when autosave is enabled; this class only returns it.
	 */
	private int mAutoSaveDuration=24;

	private Context context;
	
	/**
	 * Public and null when autosave is off.
	 */
	public IMobiAutoSaveData saveData;
	private boolean hasAutoSaved;

	public IMFieldOnChangeHandler(Context _context, boolean hasAutoSave, String _fieldId,String _screenId,int autoSaveDuration)
	{
		context = _context;
		mHasAutoSave=hasAutoSave;
		if(mHasAutoSave){
			saveData = new IMobiAutoSaveData(_fieldId);
			saveData.FieldId = _fieldId;
			mScreenId=_screenId;
			mAutoSaveDuration=autoSaveDuration;

			LoadData();
			
		}
	}
	
	private void LoadData(){
		try{
			
			// Example: screen "12" and field "f1" give the key "s_12_f1".
			Object _value = FileManager.ReadObjectFile(context, FileType.ASave, "asave", "s_" + mScreenId + "_" + saveData.FieldId);
			if(_value!=null){
				// The loaded object replaces the fresh one wholesale, including its FieldId.
				saveData = (IMobiAutoSaveData)_value;
				hasAutoSaved=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void SaveData(){
		try{
			FileManager.SaveFileToSD(context, "s_" + mScreenId + "_"+saveData.FieldId, saveData, FileType.ASave, "asave");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void ClearData(){
		try{
			FileManager.DeleteFile(context, FileType.ASave, "asave",  "s_" + mScreenId + "_"+saveData.FieldId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void HandleOnChange(String _subFormId,int _instance,String _fieldId,String _value)
	{
		try{
			if(mHasAutoSave){
			
				HashMap<String, String> _subAutoSaveData = null;
				
				// Instance 0 stores into the main field map; an empty value removes the key
				// instead of storing "", so an absent key means empty.
				if(_instance==0){
					
					if(_value.equals(""))
					{
						_subAutoSaveData = saveData.MainFields;
						_subAutoSaveData.remove(_fieldId);
					}
					else
					{
					_subAutoSaveData=saveData.MainFields;
					_subAutoSaveData.put(_fieldId, _value);
					}
					
				}
				else{
					
					IMobiAutoSaveData.SubAutoSaveDataCollection _autoSaveDataCollection;
					IMobiAutoSaveData.SubAutoSaveData _subAutoSaveDataItem = null;
					
					// Collections are created on first use, one per subform id and then one entry
					// per instance number.
					if(!saveData.SubFormData.containsKey(_subFormId))
					{
						_autoSaveDataCollection = saveData.CreateSubFormDataCollection();
						saveData.SubFormData.put(_subFormId,_autoSaveDataCollection );
											
					}
					else
					{
						//Already Exist
						_autoSaveDataCollection=saveData.SubFormData.get(_subFormId);
					}
					
					
					if(!_autoSaveDataCollection.SubAutoSaveData.containsKey(_instance))
					{
						_subAutoSaveDataItem = saveData.CreateSubFormData();
						_autoSaveDataCollection.SubAutoSaveData.put(_instance,_subAutoSaveDataItem );
					}
					else
					{
						_subAutoSaveDataItem = _autoSaveDataCollection.SubAutoSaveData.get(_instance);
					}
					
					if(_value.equals(""))
					{
						_subAutoSaveData = _subAutoSaveDataItem.Fields;
						_subAutoSaveData.remove(_fieldId);	
					}
					else
					{
						_subAutoSaveData = _subAutoSaveDataItem.Fields;
						_subAutoSaveData.put(_fieldId, _value);	
					}
				
					
				}
				
				// Each change stamps the time and rewrites the whole saved object.
				saveData.lastUpdated = new Date();
				SaveData();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void HandleSubFormInstanceOnChange(String subformId,String fieldId,int subFormCount)
	{
		try{
			if(mHasAutoSave){
				IMobiAutoSaveData.SubAutoSaveDataCollection _autoSaveDataCollection = null;
				
				// Same lazy creation as HandleOnChange, so the count can be recorded before any
				// subform field changes.
				if(!saveData.SubFormData.containsKey(subformId))
				{
					_autoSaveDataCollection = saveData.CreateSubFormDataCollection();
					saveData.SubFormData.put(subformId,_autoSaveDataCollection );
				}
				else
					_autoSaveDataCollection = saveData.SubFormData.get(subformId);
				
				_autoSaveDataCollection.subFormCount = subFormCount;
				_autoSaveDataCollection.FieldId = fieldId;
				
				saveData.lastUpdated=new Date();
				SaveData();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public int getmAutoSaveDuration() {
		return mAutoSaveDuration;
	}

	public boolean isAutoSaved() {
		return hasAutoSaved;
	}

	public boolean ismHasAutoSave() {
		return mHasAutoSave;
	}

	/**
	 * Otherwise hasAutoSaved is set only by LoadData when a saved object is found.
	 */
	public void setHasAutoSaved(boolean _hasAutoSaved) {
		hasAutoSaved = _hasAutoSaved;
	}
	
	
}
