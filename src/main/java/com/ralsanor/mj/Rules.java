/*
 * Lets the player view and edit a working copy of the current table's rule, made up of a base chip
 * amount and 33 rule entries picked from a spinner. Each entry is addressed by a pair (nValue,
 * nBank). Entries 0 to 10 use nValue 0 with nBank 1, 2, 4 up to 1024, and entries 11 to 32 use
 * nBank 0 with nValue 1, 2, 4 up to 2097152. Every loop here rebuilds that pair the same way.
 * Numeric entries are stored at once by the +/- buttons, while a boolean entry's state sits in the
 * checkbox until prepareRule writes it back. OK copies the working rule into both the client and
 * server tables, and Cancel discards it.
 */
package com.ralsanor.mj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsanor.mj.data.Rule;
import com.ralsanor.mj.data.Table;

public class Rules extends Activity {
	
	/**
	 * Working copy, filled from the client table's rule at the end of onCreate; edits stay here
	 * until onOK copies it out.
	 */
	private Rule m_Rule = new Rule();
	
	/**
	 * Spinner position of the entry being shown and edited; onCreate sets it to 9, the entry whose
	 * nBank is 512.
	 */
	public int m_nType = 0;
	
	/**
	 * Set once in onCreate. It hides OK and the preset buttons, disables the entry controls, and
	 * makes every base and +/- handler return early.
	 */
	private boolean m_bReadOnly = false;
	
	private TextView m_TextField = null;
	private TextView m_TextFieldDetail = null;
	private TextView m_TextFieldBase = null;
	
    private Button m_Increase = null;
    private Button m_Decrease = null;
    private Button m_IncreaseBase = null;
    private Button m_DecreaseBase = null;
    
    private Button m_btnOK = null;
    private Button m_btnCancel = null;
    
    /**
     * Replaces the -/value/+ group when the current entry is boolean. It has no listener, so its
     * state reaches m_Rule only through prepareRule.
     */
    private CheckBox m_Switch = null;
    
    private TextView m_Warning = null;
    
    private TextView m_labelBase = null;
    
    private Button m_btnBeijing = null;
    private Button m_btnWild = null;
    
    /**
     * Shown only when Rule.getDetailPai for the current entry has a non-zero first element.
     */
    private DetailView m_DetailView = null;
    
    private Spinner m_spinner = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.rules);
		
		// Editing is allowed only when the table status is ST_GAMEOVER or ST_NEWTABLE, the client is not remote and
		// canBuy(8) is false. Otherwise every control that writes to the rule is hidden, disabled
		// or guarded.
		m_bReadOnly = (Settings.m_GameView.m_Client.m_Table.m_Status != Table.ST_GAMEOVER && Settings.m_GameView.m_Client.m_Table.m_Status != Table.ST_NEWTABLE) || Settings.m_GameView.m_Client.isRemote() || Settings.m_GameView.m_Config.canBuy(8);
		
        LinearLayout linearLayout2 = (LinearLayout) this.findViewById(R.id.linearLayout2);
        
        m_btnCancel = new Button(this);
        m_btnCancel.setId(R.id.btnCancel);
        m_btnCancel.setText(R.string.STRING_CANCEL);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
        linearLayout2.addView(m_btnCancel);
        
        m_btnOK = new Button(this);
        m_btnOK.setId(R.id.btnOK);
        m_btnOK.setText(R.string.STRING_OK);
        m_btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOK();
			}
		});
        linearLayout2.addView(m_btnOK);
        
        m_btnBeijing = new Button(this);
        m_btnBeijing.setText(R.string.STRING_DEFAULT);
        m_btnBeijing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBeijing();
			}

		});
        linearLayout2.addView(m_btnBeijing);
        
        m_btnWild = new Button(this);
        m_btnWild.setText(R.string.STRING_HUN_RULE);
        m_btnWild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onWild();
			}
		});
        linearLayout2.addView(m_btnWild);
        
        m_Warning = new TextView(this);
        // canBuy(8) is one of the read-only causes, so it gets its own warning text; the warning
        // is shown only when read-only.
        if (Settings.m_GameView.m_Config.canBuy(8))
        	m_Warning.setText(R.string.STRING_ONLY_FULL_CHANGE);
        else
        	m_Warning.setText(R.string.STRING_NO_CHANGE_IN_GAME);
        linearLayout2.addView(m_Warning);
        
        LinearLayout linearLayout3 = (LinearLayout) this.findViewById(R.id.linearLayout3);
        
        m_labelBase = new TextView(this);
        m_labelBase.setText(R.string.STRING_CHIPS);
        linearLayout3.addView(m_labelBase);
        
        m_DecreaseBase = new Button(this);
        m_DecreaseBase.setText("-");
        m_DecreaseBase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDecreaseBase(v);
			}
		});
        linearLayout3.addView(m_DecreaseBase);
        
        m_TextFieldBase = new TextView(this);
        linearLayout3.addView(m_TextFieldBase);
        
        m_IncreaseBase = new Button(this);
        m_IncreaseBase.setText("+");
        m_IncreaseBase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onIncreaseBase(v);
			}
		});
        linearLayout3.addView(m_IncreaseBase);
        
        LinearLayout linearLayout4 = (LinearLayout) this.findViewById(R.id.linearLayout4);
        
        // Builds the 33 spinner labels. For i=0..10, nBank doubles from 1 to 1024 and nValue stays
        // 0, because doubling 0 leaves 0. At i=11 the pair switches to nValue 1 and nBank 0, so
        // i=32 ends at nValue 2097152. The entry whose nBank is 512 (i=9) becomes the first
        // selection.
        int nValue = 0x0;
        int nBank = 0x1;
        CharSequence [] items = new CharSequence[33];
        m_nType = 0;
        for (int i = 0; i < items.length; i++) {
        	if (i == 11) {
        		nValue = 0x1;
        		nBank = 0x0;
        	}
        	if (nBank == 512)
        		m_nType = i;
        	
        	items[i] = Rule.huString(nValue, nBank);
        	
        	nValue *= 0x2;
        	nBank *= 0x2;
        }
        
        m_spinner = new Spinner(this);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinner.setAdapter(adapter);
        m_spinner.setSelection(m_nType);
        linearLayout4.addView(m_spinner);
        
        // The listener is attached after setSelection. changeType ignores a report for the
        // position that is already current, so a callback for position 9 does nothing.
        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		changeType(pos);
        	}
        	
        	@Override
			public void onNothingSelected(AdapterView<?> parent) {
        	}
        });
        
        m_Switch = new CheckBox(this);
        linearLayout4.addView(m_Switch);
        
        m_Decrease = new Button(this);
        m_Decrease.setText("-");
        m_Decrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDecrease(v);
			}
		});
        linearLayout4.addView(m_Decrease);
        
        m_TextField = new TextView(this);
        linearLayout4.addView(m_TextField);
        
        m_Increase = new Button(this);
        m_Increase.setText("+");
        m_Increase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onIncrease(v);
			}
		});
        linearLayout4.addView(m_Increase);
        
        // The base +/- buttons stay enabled; their handlers check m_bReadOnly instead.
        m_Increase.setEnabled(!m_bReadOnly);
        m_Decrease.setEnabled(!m_bReadOnly);
        m_Switch.setEnabled(!m_bReadOnly);
        
        LinearLayout linearLayout5 = (LinearLayout) this.findViewById(R.id.linearLayout5);
        
        m_DetailView = new DetailView(this);
        linearLayout5.addView(m_DetailView);
        
        LinearLayout linearLayout7 = (LinearLayout) this.findViewById(R.id.linearLayout7);
        
        m_TextFieldDetail = new TextView(this);
        linearLayout7.addView(m_TextFieldDetail);
        
        // Must run last, because updateValue and updateType touch every view created above.
        m_Rule.copy(Settings.m_GameView.m_Client.m_Table.m_Rule);
        updateValue();
	}
    
    /**
     * Turns on the main menu's looping music while this screen is in front; onPause undoes both
     * steps.
     */
    @Override
	public void onResume() {
		super.onResume();
    	
    	Settings.m_MainMenu.m_bLoop = true;
    	Settings.m_MainMenu.playMusic();
    }
    
    @Override
	protected void onPause() {
    	super.onPause();
    	
    	Settings.m_MainMenu.m_bLoop = false;
    	Settings.m_MainMenu.pauseMusic();
    }
	
    /**
     * prepareRule runs first so that a checkbox change on the current boolean entry is in m_Rule
     * before it is copied into both tables.
     */
    private void onOK() {
    	prepareRule();
    	
    	Settings.m_GameView.m_Client.m_Table.m_Rule.copy(m_Rule);
    	Settings.m_GameView.m_Server.m_Table.m_Rule.copy(m_Rule);
    	
    	finish();
    }
    
    private void onCancel() {
    	finish();
    }
    
    /**
     * A preset replaces the whole working rule. updateValue then redraws the base and the current
     * entry, but the spinner position stays where it is.
     */
    private void onBeijing() {
    	m_Rule.initBeijing();
    	updateValue();
    }
    
    private void onWild() {
    	m_Rule.initWild();
    	updateValue();
    }
    
    /**
     * Sets visibility from m_bReadOnly on every call, then shows the base and refreshes the
     * current entry.
     */
    private void updateValue() {
    	m_btnOK.setVisibility(m_bReadOnly ? View.GONE : View.VISIBLE);
    	m_btnBeijing.setVisibility(m_bReadOnly ? View.GONE : View.VISIBLE);
    	m_btnWild.setVisibility(m_bReadOnly ? View.GONE : View.VISIBLE);
    	m_Warning.setVisibility(m_bReadOnly ? View.VISIBLE : View.GONE);
    	
    	m_TextFieldBase.setText(Integer.toString(m_Rule.m_nBase));
    	
    	updateType();
    }
    
    /**
     * Rebuilds the pairs up to m_nType. At that entry it shows either the checkbox, checked when
     * the stored value is non-zero, or the -/value/+ group, and then stops.
     */
    private void updateType() {
    	int nValue = 0x0;
        int nBank = 0x1;
        
        for (int i = 0; i < 33; i++) {
        	if (i == 11) {
        		nValue = 0x1;
        		nBank = 0x0;
        	}
        	
        	if (i != m_nType) {
        		nValue *= 0x2;
        		nBank *= 0x2;
        		
        		continue;
        	}
        	
        	int nHuValue = m_Rule.getHuValue(nValue, nBank);
        	boolean bBool = m_Rule.isBOOL(nValue, nBank);
        	
        	if (bBool) {
        		m_Switch.setVisibility(View.VISIBLE);
                m_Increase.setVisibility(View.GONE);
                m_TextField.setVisibility(View.GONE);
                m_Decrease.setVisibility(View.GONE);
                
                if (m_Switch != null)
	        		m_Switch.setChecked(nHuValue != 0);
        	}
        	else {
                if (m_TextField != null) {
                	m_Switch.setVisibility(View.GONE);
                    m_Increase.setVisibility(View.VISIBLE);
                    m_TextField.setVisibility(View.VISIBLE);
                    m_Decrease.setVisibility(View.VISIBLE);
                    
                	m_TextField.setText(Rule.getValueString(nHuValue, nValue, nBank));
        		}
        	}
        	
        	// The detail picture and text are looked up by spinner index i, not by the (nValue,
        	// nBank) pair.
        	int [] nPai = Rule.getDetailPai(i);
        	
        	m_DetailView.setVisibility(nPai[0] == 0 ? View.GONE : View.VISIBLE);
        	m_DetailView.invalidate();
        	
        	m_TextFieldDetail.setText(getResources().getString(Rule.getDetailStringID(i)));
        	
	        break;
        }
    }
    
    /**
     * Steps the current numeric entry with Rule.increaseValue and stores it right away. Unlike
     * boolean entries, this needs no later prepareRule call.
     */
    private void onIncrease(View view) {
    	if (m_bReadOnly)
    		return;
    	
    	int nValue = 0x0;
        int nBank = 0x1;
        
        for (int i = 0; i < 33; i++) {
        	if (i == 11) {
        		nValue = 0x1;
        		nBank = 0x0;
        	}
        	
        	if (m_nType != i) {
        		nValue *= 0x2;
        		nBank *= 0x2;
        		
        		continue;
        	}
        	
	        int nHuValue = m_Rule.getHuValue(nValue, nBank);
	        nHuValue = Rule.increaseValue(nHuValue, nValue, nBank);
	        
	        m_Rule.setHuValue(nHuValue, nValue, nBank);
	        
	        m_TextField.setText(Rule.getValueString(nHuValue, nValue, nBank));
	        
	        // keep the dependent hun gang value at its default for the new setting
	        if (nBank == 512)
	        	m_Rule.setHuValue(Rule.getDefaultHunGang(nHuValue), 2097152, 0x0);
	        
	        break;
        }
    }
    
    private void onDecrease(View view) {
    	if (m_bReadOnly)
    		return;
    	
    	int nValue = 0x0;
        int nBank = 0x1;
        
        for (int i = 0; i < 33; i++) {
        	if (i == 11) {
        		nValue = 0x1;
        		nBank = 0x0;
        	}
        	
        	if (m_nType != i) {
        		nValue *= 0x2;
        		nBank *= 0x2;
        		
        		continue;
        	}
        	
	        int nHuValue = m_Rule.getHuValue(nValue, nBank);
	        nHuValue = Rule.decreaseValue(nHuValue, nValue, nBank);
	        
	        m_Rule.setHuValue(nHuValue, nValue, nBank);
	        
	        m_TextField.setText(Rule.getValueString(nHuValue, nValue, nBank));
	        
	        // keep the dependent hun gang value at its default for the new setting
	        if (nBank == 512)
	        	m_Rule.setHuValue(Rule.getDefaultHunGang(nHuValue), 2097152, 0x0);
	        
	        break;
        }
    }
    
    /**
     * Walks every pair but acts only at m_nType, and only for a boolean entry. Numeric entries are
     * skipped because +/- already stored them.
     */
    private void prepareRule() {
    	int nValue = 0x0;
        int nBank = 0x1;
        
        for (int i = 0; i < 33; i++) {
        	if (i == 11) {
        		nValue = 0x1;
        		nBank = 0x0;
        	}
        	
        	if (m_nType == i) {
        		boolean bBool = m_Rule.isBOOL(nValue, nBank);
	        	
	        	if (bBool && m_Switch != null)
	        		m_Rule.setHuValue(m_Switch.isChecked() ? 0x1 : 0x0, nValue, nBank);
        	}
        	
        	nValue *= 0x2;
    		nBank *= 0x2;
        }
    }
    
    /**
     * Reads the base back from its label and moves trailing zeros into a power of ten. It then
     * steps the leading part 1→2→4→10, where anything from 4 up becomes 10. This gives 1, 2, 4,
     * 10, 20, 40, 100 and so on. For 40: leading part 4, scale 10, result 10×10 = 100.
     */
    private void onIncreaseBase(View view) {
    	if (m_bReadOnly)
    		return;
    	    	
    	int nBase = Integer.parseInt(m_TextFieldBase.getText().toString());
    	nBase = nBase < 1 ? 1 : nBase;
    	
    	int nValue = 1;
    	
    	while (nBase % 10 == 0) {
    		nBase /= 10;
    		nValue *= 10;
    	}
    	
    	if (nBase < 4)
    		nBase *= 2;
    	else
    		nBase = 10;
    	
    	nBase *= nValue;
    	
    	// The step is dropped, leaving the base unchanged, if it would go over 40000 or over a
    	// tenth of the client's money. With 900 money the limit is 90, so 40 cannot rise to 100.
    	if (nBase <= 40000 && nBase <= (Settings.m_GameView.m_Client.m_nMoney / 10)) {
	    	m_Rule.m_nBase = nBase;
	    	m_TextFieldBase.setText(Integer.toString(nBase));
    	}
    }
    
    /**
     * Reverses onIncreaseBase. The leading part steps 4→2→1, and a leading 1 with a scale of at
     * least 10 becomes 4 at a tenth of the scale, so 100→40 and 10→4. With a leading 1 and scale 1
     * the base stays 1. No money check is needed on the way down.
     */
    private void onDecreaseBase(View view) {
    	if (m_bReadOnly)
    		return;
    	
    	// Clamped to 1 as in onIncreaseBase, so the loop below never spins on 0.
    	int nBase = Integer.parseInt(m_TextFieldBase.getText().toString());
    	nBase = nBase < 1 ? 1 : nBase;
    	int nValue = 1;
    	
    	while (nBase % 10 == 0) {
    		nBase /= 10;
    		nValue *= 10;
    	}
    	
    	
    	if (nBase == 1) {
    		if (nValue >= 10) {
    			nValue /= 10;
    			nBase = 4;
    		}
    	}
    	else
    		nBase /= 2;
    	
    	m_Rule.m_nBase = nBase * nValue;
    	m_TextFieldBase.setText(Integer.toString(nBase * nValue));
    }
    
    /**
     * prepareRule must run before m_nType changes, so the checkbox state is saved to the entry
     * being left and not to the newly selected one.
     */
    private void changeType(int nType) {
    	if (m_nType != nType) {
    		prepareRule();
    		
    		m_nType = nType;
	    	updateType();
    	}
    }
}
