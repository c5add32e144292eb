/*
 * Runs text-to-speech through up to two sessions: one that is speaking now and one prepared ahead
 * for a follow-up text passed in the "next_text" session parameter. startSpeaking either starts a
 * fresh session or promotes the prepared one when it matches the text and is ready without error,
 * then prepares a new follow-up from any next_text. The control and query methods pass through to
 * the speaking session under the instance lock. onNextSessionPause, registered as each session's
 * callback, asks the prepared session to replay. paramEx is kept here and copied into every
 * session created afterwards.
 */
package com.iflytek.tts;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.aipsdk.tts.SynthesizerListener;
import com.iflytek.sdk.core.SpeechModule;
import com.iflytek.util.Logs;

public class SpeechSynthesizerImpl extends SpeechModule implements SpeakSession.NextSessionCallback{
	/**
	 * Application context used to build every SpeakSession; taken once in the constructor.
	 */
	public Context appContext2=null;
	/**
	 * Session currently playing; null before the first start and after stopSpeaking.
	 */
	public SpeakSession speakingSession=null;
	/**
	 * Session built ahead for the next_text of the last call; promoted to speakingSession when the
	 * next startSpeaking asks for the same text.
	 */
	public SpeakSession  nextSession= null;		
	/**
	 * Extra parameter string copied into each new session when it is non-empty.
	 */
	public String paramEx="";	
	public SpeechSynthesizerImpl(Context context) {
		super(context);

		appContext2  =  context.getApplicationContext();	
	}


	public int startSpeaking(String text, boolean force,SynthesizerListener listener) {
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][startSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "startSpeaking enter");
		synchronized (this){
			// next_text is removed from the session parameters, so a later call without it
			// prepares no follow-up.
			String next_text =mSessionParams.remove("next_text");	
			// A session that is still speaking is paused before it is replaced; the
			// tts_interrupt_error parameter, false by default, decides the flag passed.
			if(speakingSession!=null && speakingSession.isSpeaking())
				speakingSession.setPaused(mSessionParams.getBoolean("tts_interrupt_error", false));
			
			if( null==nextSession ){
				startSession(text, force, listener, next_text);

			}else{
				// The prepared session is discarded when its text differs, it has an error or it
				// is not ready; e.g. prepared "B" but asked for "C" takes this branch.
				if(!text.equals(nextSession.text) || nextSession.error!=null || !nextSession.ready){	
					nextSession.setPaused(false);
					nextSession=null;		
					startSession(text, force, listener, next_text);

				}
				else{            					
					// the prepared session matches the requested text, so it becomes the speaking one
					SpeakSession newSession=nextSession;		
					// Cleared first so a new follow-up, if any, takes its place.
					nextSession=null;
					if(!TextUtils.isEmpty(next_text)){
						nextSession=new SpeakSession(appContext2);	
						nextSession.setNextSessionCallback(this);
						if(!TextUtils.isEmpty(paramEx))
							nextSession.setParamEx(paramEx);
						nextSession.prepareSpeaking(next_text,mSessionParams);		
					}

					speakingSession=newSession;
					// The listener is attached only now, as prepareSpeaking was given none.
					speakingSession.setListener(listener);	
					speakingSession.resumeSpeaking();	

					// If the promoted session finished synthesis while it was waiting, the new
					// follow-up is triggered directly; the nested lock is fine since synchronized
					// is reentrant.
					if(speakingSession.synthesisDone){		
						onNextSessionPause();
						Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][startSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "startSpeaking NextSession pause");
					}
					
				}
			}				
		}
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][startSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "startSpeaking leave");

		// Always 0; nothing about success is reported through the return value.
		return 0;
	}


	/**
	 * Drops both sessions; interrupt is passed only to the speaking one, the prepared one always
	 * gets false.
	 */
	public void stopSpeaking(boolean interrupt) {	
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][stopSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "stopSpeaking enter:"+interrupt);

		synchronized (this){
			if(speakingSession!=null){
				Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][stopSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "-->stopSpeaking cur");
				speakingSession.setPaused(interrupt);
				speakingSession=null;
			}

			if(null!=nextSession){
				Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][stopSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "-->stopSpeaking cur next");
				nextSession.setPaused(false);
				nextSession=null;			
			}
		}

		// Later sessions get no extra parameters until setParamEx is called again.
		paramEx="";
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][stopSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "stopSpeaking leave");	
	}


	public void beginPlay() {
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][beginPlay] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "beginPlay enter");		
		synchronized (this){
			if (speakingSession != null)
				speakingSession.beginPlay();
		}
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][beginPlay] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "beginPlay leave");	
	}
	
	@Override
	public boolean destroy(){
		paramEx="";
		// Both sessions are stopped without interrupt before the base module is torn down; always
		// returns true.
		stopSpeaking(false);
		super.destroy();
		return true;
	}

	
	public int getState() {	
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][getState] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "getState enter");			
		// 4 is the value reported when there is no speaking session.
		int ret=4;
		synchronized (this){
			if(speakingSession != null)
				ret=speakingSession.getPlayState();
		}		
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][getState] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "getState leave");		
		return ret;
	}


	public String getSessionID() {
		// Returns null when no session is active, for example after stopSpeaking.
		synchronized (this){
			if (speakingSession != null)
				return speakingSession.getSessionID();
		}
		return null;
	}

	/**
	 * False when no session exists, e.g. after stopSpeaking.
	 */
	public boolean isSpeaking() {
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][isSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "isSpeaking enter");	
		boolean ret=false;
		synchronized (this){
			if(speakingSession != null)
				ret=speakingSession.isSpeaking();
		}		
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][isSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "isSpeaking leave");		
		return ret;
	}
	


	public void pauseSpeaking() {
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][pauseSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "pauseSpeaking enter");
		synchronized (this){
			if (speakingSession != null)
				speakingSession.pauseSpeaking();
		}
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][pauseSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "pauseSpeaking leave");
	}

	
	public void resumeSpeaking() {	
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][resumeSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "resumeSpeaking enter");
		synchronized (this){
			if (speakingSession != null)
				speakingSession.resumeSpeaking();
		}
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][resumeSpeaking] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "resumeSpeaking leave");
	}

	/**
	 * An empty value is ignored, so the stored paramEx cannot be cleared this way. The field is
	 * always set, so sessions created later use the new value.
	 */
	public void setParamEx(String paramEx) {
		if (TextUtils.isEmpty(paramEx))
			return;
		this.paramEx = paramEx;
		if (nextSession != null)
			nextSession.setParamEx(paramEx);
		else
			this.paramEx = paramEx;

		if (speakingSession != null)
			speakingSession.setParamEx(paramEx);
		else
			this.paramEx = paramEx;
	}

	@Override
	public void onNextSessionPause() {
		synchronized (this){
			if(null!=nextSession)
				nextSession.replay();
		}
		
	}

	/**
	 * Must run with the instance lock held, as startSpeaking does; it overwrites speakingSession
	 * without stopping the old one, so the caller pauses that first. newParams comes from the base
	 * module.
	 */
	public final void startSession(String text, boolean force,SynthesizerListener listener, String next_text) {
		Logs.d("AIPSDK","["+Thread.currentThread().getName() + "][SpeechSynthesizerImpl][startSession] " + "[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "new Session Start");
		speakingSession=new SpeakSession(appContext2);
		speakingSession.setNextSessionCallback(this);
		if(!TextUtils.isEmpty(paramEx))
			speakingSession.setParamEx(paramEx);
		
		speakingSession.startSpeaking(text, mSessionParams, newParams, listener,force);

		// prepare the following text in advance so it can be played right after
		if(!TextUtils.isEmpty(next_text)){
			nextSession=new SpeakSession(appContext2);	
			nextSession.setNextSessionCallback(this);
			if(!TextUtils.isEmpty(paramEx))
				nextSession.setParamEx(paramEx);	
			nextSession.prepareSpeaking(next_text,mSessionParams);
		}
	}
}
