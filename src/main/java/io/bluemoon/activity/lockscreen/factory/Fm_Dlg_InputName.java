/*
 * Dialog for entering either the user's name or the star's name shown in lock screen message
 * bubbles, with a live preview bubble styled through LockScreenHelper. Typing rewrites the
 * preview: in My mode the name goes into the default message text, and in Star mode it replaces
 * the star name line. Completing, by the button or by the keyboard's Done or Enter, stores the
 * text through LockScreenHelper or into the given balloon style. It then clears the field, hides
 * the keyboard and dismisses. The optional listener hears presses of the Complete and Cancel
 * buttons.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.DialogFragmentBase;
import io.bluemoon.db.dto.LockThemeDTO;
import io.bluemoon.utils.CommonUtil;

public class Fm_Dlg_InputName extends DialogFragmentBase implements View.OnClickListener,
                                                TextView.OnEditorActionListener
{
    public static enum InputType { Star, My } 
    
    private TextView tvTitle;
	private TextView tvEx;
	private EditText etInputName;	// 이름 입력 EditText	
	private Button butComplete;		// 하단 완료 버튼
	private Button butCancel;		// 하단 닫기 버튼
	
	private RelativeLayout rlMessage; // 메세지박스 (배경, 글씨 등)
    private TextView tvStarName; // 아이돌 이름
    private TextView tvMessage; // 메세지 글씨
    private FrameLayout flStarPf;
    private ImageView ivStarPf;
	
	private InputType inputType;
	private LockThemeDTO.BalloonStyle balloonStyle = null;
	private InputNameClickListener listener;
	public Fm_Dlg_InputName() { }
	
	/**
	 * With a null balloonStyle, the name is saved through LockScreenHelper. Otherwise only the
	 * given style object is changed. Fields are set directly rather than through arguments, so
	 * the instance is retained to keep them when the system recreates the activity.
	 */
	public static Fm_Dlg_InputName newInstance( LockThemeDTO.BalloonStyle balloonStyle, InputType inputType )
	{
		Fm_Dlg_InputName fragment = new Fm_Dlg_InputName();
		fragment.inputType = inputType;
		fragment.balloonStyle = balloonStyle;
		fragment.setRetainInstance( true );
		return fragment;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// A transparent window background leaves only the layout's own shapes visible, and the
		// title bar is removed. The feature request is made here because it has to come before the
		// dialog's content is set.
		getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		getDialog().getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		
		View view = inflater.inflate( R.layout.dialog_ls_input_name, null );
		initViews( view );

		return view;
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		// Opens the soft keyboard together with the dialog.
		getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
	}
	
	@Override public void onResume() {  super.onResume(); }
	@Override public void onDestroy() {  super.onDestroy(); }

	@Override
	public void onDestroyView()
	{
		// On a retained instance, clearing the dismiss message stops the dialog's dismissal from
		// reaching the fragment when the view is torn down. This keeps the fragment through a
		// configuration change.
		if( getDialog() != null && getRetainInstance() )
			getDialog().setDismissMessage( null );
		super.onDestroyView();
	}

	public void initViews( View v )
	{
	    tvTitle = ( TextView ) v.findViewById( R.id.tvTitle );
	    tvEx = ( TextView ) v.findViewById( R.id.tvEx );
		etInputName = ( EditText ) v.findViewById( R.id.etInputName );
		butComplete = ( Button ) v.findViewById( R.id.butComplete );
		butCancel = ( Button ) v.findViewById( R.id.butCancel );
		butComplete.setOnClickListener( this );
		butCancel.setOnClickListener( this );
		
		rlMessage = (RelativeLayout)v.findViewById(R.id.rlMessage);
        tvStarName = (TextView)v.findViewById(R.id.tvStarName);
        tvMessage = (TextView)v.findViewById(R.id.tvMessage);        
        flStarPf = ( FrameLayout )v.findViewById( R.id.flStarPf );
        ivStarPf = ( ImageView )v.findViewById( R.id.ivStarPf );
        
        // The hint shows the current saved name, so an empty field still suggests it.
        if( inputType == InputType.My )
        {
            tvTitle.setText( R.string.myLsName );
            etInputName.setHint( LockScreenHelper.getMyName( getActivity() ) );
            tvEx.setVisibility( View.VISIBLE );
        }
        else
        {
            tvTitle.setText( R.string.starLsName );
            etInputName.setHint( LockScreenHelper.getStarName( getActivity() ) );
            tvEx.setVisibility( View.GONE );
        }
        
        // 말풍선 스타일 적용
        LockScreenHelper.setMessageStyle( getActivity(), rlMessage, flStarPf, tvStarName, tvMessage,
                LockScreenHelper.BubbleType.InputName );
        
        // 별프사 적용
        LockScreenHelper.refreshStarProfile( getActivity(), ivStarPf );
        // 말풍선 Text 적용
        LockScreenHelper.refreshMessageBox( getActivity(), tvStarName, tvMessage, true );
        
        // Fills the preview from the saved name before the text watcher is attached.
        printDefaultMsg();
        
		etInputName.setOnEditorActionListener( this );
		etInputName.addTextChangedListener( new TextWatcher() {
            
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                // Clearing the field returns the preview to the saved name rather than leaving it
                // blank.
                if( s.length() == 0 )
                {
                    printDefaultMsg();
                }
                else
                {
                    if( inputType == InputType.My )
                        tvMessage.setText( getHtmlDafaultMsg( s.toString() ) );
                    else
                        tvStarName.setText( getHtmlDafaultMsg( s.toString() ) );
                }
            }
            
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
            }
            
            @Override
            public void afterTextChanged( Editable s )
            {
            }
        } );
	}
	
	public Spanned getHtmlDafaultMsg( String txt )
	{
	    // For example, with "abc" in Star mode the result is that text in big, bold, underlined
	    // type. In My mode the same markup is passed as the argument of lsDefaultMsg and parsed
	    // along with the rest of the message.
	    return ( inputType == InputType.My ? 
                Html.fromHtml( getString( R.string.lsDefaultMsg, "<big><b><u>" + txt + "</u></b></big>" ) ) : 
                Html.fromHtml( "<big><b><u>" + txt + "</u></b></big>" ) );
	}

	private void printDefaultMsg()
	{
	    if( inputType == InputType.My )
            tvMessage.setText( getHtmlDafaultMsg( LockScreenHelper.getMyName( getActivity() ) ) );
        else
            tvStarName.setText( getHtmlDafaultMsg( LockScreenHelper.getStarName( getActivity() ) ) );
	}
	
	@Override
	public void onClick( View v )
	{
		int id = v.getId();
		// Saving happens before the listener runs, so the listener sees the stored name.
		if( id == R.id.butComplete )
		{
			doneInputName();
			if( listener != null )
				listener.OnClick_Complete( this );
		}
		else if( id == R.id.butCancel )
		{
			if( listener != null )
				listener.OnClick_Cancel( this );
		}
		// Both buttons end here, whatever the listener did.
		dismissDialog();
	}

	/**
	 * 입력한 이름을 설정하는 메소드
	 */
	private void doneInputName()
	{
	    // The field's text is taken as is, so an empty field stores an empty string, and the hint
	    // is never used as a fallback.
	    if( balloonStyle == null )
        {
	        if( inputType == InputType.My )
	    		LockScreenHelper.setMyName( getActivity(), etInputName.getText().toString() );
	    	else
	    	    LockScreenHelper.setStarName( getActivity(), etInputName.getText().toString() );
        }
	    else
	    {
	        if( inputType == InputType.My )
                balloonStyle.callMyName = etInputName.getText().toString();
            else
                balloonStyle.callStarName = etInputName.getText().toString();
	    }
	}
	/**
	 * Dialog를 닫는 공용 메소드
	 */
	private void dismissDialog()
	{
		// Clearing the field fires onTextChanged, which resets the preview before the dialog
		// closes.
		etInputName.setText( "" );
		CommonUtil.hideKeyboard( getActivity(), etInputName );
		dismiss();
	}
	
	public interface InputNameClickListener
	{
		public void OnClick_Complete( Fm_Dlg_InputName dialog );
		public void OnClick_Cancel( Fm_Dlg_InputName dialog );
	}
	
	public void setOnClickListener( InputNameClickListener l )
	{
		listener = l;
	}

	@Override
	public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) 
	{
	    // Enter is checked on the key event, which can be null for IME actions. Unlike the
	    // Complete button, this path does not call the listener.
	    if ( (actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) 
	    {
			doneInputName();
			dismissDialog();
		}
		// Returning false leaves the action unconsumed, so default handling still runs.
		return false;
	}

}
