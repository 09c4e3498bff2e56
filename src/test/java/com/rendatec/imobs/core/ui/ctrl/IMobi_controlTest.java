package com.rendatec.imobs.core.ui.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.ui.iMobi;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

/**
 * What every form control gets from IMobi_control: the label with its mandatory mark, optional
 * checkbox, tags and info, and the field's onchange script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMobi_controlTest {

    /** The form screen, with the scripts the fields run recorded instead of evaluated. */
    public static class FormScreen extends iMobi {
        final List<String> scripts = new ArrayList<>();
        private WebCommandHandler handler;

        @Override
        public WebCommandHandler getWebCommandhandler() {
            if (handler == null) {
                handler = new WebCommandHandler(this) {
                    @Override
                    public void Execute(String script, IMobiCtrl field) {
                        scripts.add(script);
                    }
                };
            }
            return handler;
        }
    }

    private FormScreen screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(FormScreen.class).get();
    }

    private static NamedNodeMap attributes(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement().getAttributes();
    }

    private static IMobiCtrl field(String id) {
        IMobiCtrl field = new IMobiCtrl();
        field.setFieldId(id);
        field.setFormid("1");
        field.setDatatype("2");
        return field;
    }

    private IMobiCtrl textBox(String permission, String info, String caption, HashMap<String, String> values,
                              HashMap<String, FieldInfo> navFields) throws Exception {
        IMobiCtrl field = field("F1");
        new IMobi_TextBoxCtrl(screen, permission, attributes("<f/>"), info, caption, "F1", "", field,
                new FormData("", null), values, new HashMap<String, IMobiCtrl>(), null, navFields, 360f).Create();
        return field;
    }

    private static TextView label(IMobiCtrl field) {
        return (TextView) field.getCtrl()[1];
    }

    @Test
    public void mandatoryFieldsAreMarkedWithAnAsterisk() throws Exception {
        TextView mandatory = label(textBox("4", "", "Name", new HashMap<>(), new HashMap<>()));
        assertEquals("*Name", mandatory.getText().toString());
        ForegroundColorSpan[] mark = ((Spanned) mandatory.getText()).getSpans(0, 1, ForegroundColorSpan.class);
        assertEquals(Color.RED, mark[0].getForegroundColor());

        TextView mandatoryPlain = label(textBox("6", "", "Name", new HashMap<>(), new HashMap<>()));
        assertEquals("*Name", mandatoryPlain.getText().toString());
        assertEquals(Color.BLACK, mandatoryPlain.getCurrentTextColor());

        TextView optional = label(textBox("2", "", "Name", new HashMap<>(), new HashMap<>()));
        assertEquals("Name", optional.getText().toString());
    }

    @Test
    public void anOptionalFieldStartsWithACheckedCheckboxBeforeItsLabel() throws Exception {
        IMobiCtrl field = textBox("5", "", "Remarks", new HashMap<>(), new HashMap<>());
        CheckBox checkBox = (CheckBox) field.getCtrl()[0];
        assertTrue(checkBox.isChecked());
        assertEquals(30, label(field).getPaddingLeft());
    }

    @Test
    public void labelTagsTakeNavigationFieldsAndApiValuesAndInfoIsShownOnTap() throws Exception {
        HashMap<String, String> values = new HashMap<>();
        values.put("unit", "box");
        HashMap<String, FieldInfo> navFields = new HashMap<>();
        FieldInfo qty = new FieldInfo();
        qty.setmFieldId("qty");
        qty.setmFieldValue("3");
        navFields.put("qty", qty);

        TextView label = label(textBox("2", "Packed in #[unit]#", "Qty [qty] #[unit]# [Ref]", values, navFields));
        assertEquals("Qty 3 box [Ref]", label.getText().toString());

        label.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info: Qty 3 box [Ref]", shadowOf(info).getTitle().toString());
        assertEquals("Packed in box", shadowOf(info).getMessage().toString());
    }

    @Test
    public void aSelectionRunsTheFieldsOnchangeScriptWithTheNewValue() throws Exception {
        screen.setMfieldid("F9");
        IMobiCtrl field = field("F2");
        field.setDatatype("112");
        IMobi_OptionGroup group = new IMobi_OptionGroup(screen, "2", attributes("<f/>"), "", "Answer", "F2", "", field,
                new FormData("", null), new HashMap<>(), new HashMap<>(),
                new ArrayList<>(Arrays.asList(new Lookup("Yes", "1"), new Lookup("No", "2"))), null);
        group.Create();

        group.SetField("1");
        assertTrue(screen.scripts.isEmpty());

        field.setOnChange("Check('{this}','{fieldid}')");
        group.SetField("2");
        assertEquals(Collections.singletonList("Check('2','F9')"), screen.scripts);
        assertEquals("2", field.getSelectedValue());
    }
}
