package net.lorsavo.protocol;

/**
 * Definition of possible Commands
 */
public enum Command {

	/**
	 * Constant names travel as text in the JSON messages, so renaming or misspelling one breaks
	 * the exchange with peers still using the old name.
	 */
	BEAMEROFF,

	BREAKROOMS,

	CANDIDATETOPICMEMBER,

	CALLPRIVATECHAT,

	CALLREMOTEUSER,

	CHANGETOPICMEMBER,

	CHATMESSAGE,

	CHATONLINELIST,

	CHATUSERLIST,

	CONFERENCE,

	CONFERENCEAUDIO,

	CONFERENCEMUTE,

	CONFERENCEVIDEO,

	CREATETEMPROOM,

	DELETEROOM,

	DELETEUPLOADFILES,

	DELETE_USER,

	DIAL,

	DOWNLOAD,

	ENTERROOM,

	FILETYPES,

	FTSDOWNLOAD,

	HISTORYMESSAGE,

	IMAGE,

	INCOMINGCALL,

	KEEPALIVE,

	LEAVEPRIVATECHAT,

	LEAVEROOM,

	MICROERROR,

	NEWIMAGE,

	NEWMOUSEPOINTER,

	ONCALL,

	ONHOOK,

	ONHOOKCALLER,

	PRIVATECHATFILE,

	PRIVATEMESSAGE,

	PROTECTEDTEMPROOM,

	PROYECTORCLOSING,

	READROOMS,

	READTOPICROOMOWNER,

	ROOMLIST,

	SEARCHFILES,

	SCREENCAST,

	SIGNIN,

	STOPSENDINGVIDEO,

	TCPAUDIO,

	TOPICMEMBER,

	TRANSFER,

	UPDATEFILETYPES,

	UPDATEPHONE,

	UPDATEPORT,

	UPDATEUSER,

	USERONLINELIST,

	USRLOGIN,

	UPLOADFILES;

	/**
	 * Getting the key which gives the information about the Command
	 * 
	 * @return key which gives the information about the Command
	 */
	public static String getCommandKey() {
		// Every message carries its command under this key, so changing the returned text breaks
		// parsing of messages written with the old key on either side.
		return "COMMAND";
	}
}
