package gardarel.stateside.noandr;

public enum Commands {
	
	GENERIC,
	
	BACK,
	
	/**
	 * Command that is reacted to when the Activity has been recreated and the state needs to be brought
	 * back at the level it was before.
	 */
	CONTINUED

}
