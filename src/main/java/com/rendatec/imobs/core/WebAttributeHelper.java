/*
 * Applies one attribute change to a control found by id in a caller's map; unknown ids and
 * attributes other than "text" and "src" do nothing, and exceptions are printed, not thrown.
 */
package com.rendatec.imobs.core;

import android.net.Uri;
import android.widget.ImageView;

import com.rendatec.imobs.core.ui.ctrl.IMobi_CtrlBase;

import java.util.HashMap;

public class WebAttributeHelper {
	

		
		private IMobi_CtrlBase GetControlBase(HashMap<String, IMobi_CtrlBase> Controls,String cid){
			IMobi_CtrlBase cr = null;
			if (Controls.containsKey(cid)){
				cr = Controls.get(cid);
			}
			return cr;
		}
		public void SetAttribute(HashMap<String, IMobi_CtrlBase> Controls,String cid,String attribute,String value){
			try{
			IMobi_CtrlBase c = GetControlBase(Controls, cid);
			if (c != null){
				switch (attribute)
				{
				case "text":
					c.SetText(value);
					break;
				case "src":
					// The "src" case assumes the control is an ImageView; otherwise the cast
					// throws and the catch prints it.
					ImageView iw = (ImageView)c;
					iw.setImageURI(Uri.parse(value));
					break;
				}
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
