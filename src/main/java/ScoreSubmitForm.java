/*
 * Collects a name and email for a finished game's score, then either ranks the score into the
 * local five-place table or sends it to the online score service. configure sets the mode and
 * score before the form is used. OK then saves and returns to the canvas when offline, or starts
 * submitOnline on a background thread when online; Cancel drops the score. The table is stored as
 * one delimited string, scoreData, in record 1 of the "_FoosBall" record store. loadScores fills
 * that string and saveScores rebuilds and rewrites it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements CommandListener {

	private FoosBall_N240_320 midlet;
	private Command okCommand;
	private Command cancelCommand;
	private TextField nameField;
	private TextField emailField;
	private HttpConnection Hcon;
	private int score;
	private boolean online;
	private boolean saved;
	private static RecordStore recordStore = null;
	public static String scoreData;

	public ScoreSubmitForm(FoosBall_N240_320 m) {

		super("Submit Your Score");
		midlet = m;
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		// The fields start with the name and email last entered, which the midlet holds.
		nameField = new TextField("Your name:", "", 15, TextField.ANY);
		emailField = new TextField("Email:", "", 30, TextField.ANY);

		nameField.setString(m.playerName);
		emailField.setString(m.email);

		addCommand(okCommand);
		addCommand(cancelCommand);
		append(nameField);
		append(emailField);

		setCommandListener(this);
	}// end of constructor

	/**
	 * Clearing saved lets submitOnline store each new score locally once.
	 */
	final void configure(boolean online, int score) {
		this.online = online;
		this.score = score;
		this.saved = false;
	}// end of configure

	public final void commandAction(Command command, Displayable displayable) {

		if (command == okCommand) {
			// Both fields must be non-empty. Otherwise a three-second error alert is shown, and as
			// with any Alert passed alone to setCurrent, the display then returns to this form.
			if (nameField.getString().length() != 0 && emailField.getString().length() != 0) {
				midlet.playerName = nameField.getString();
				midlet.email = emailField.getString();
				if(!online){
					saveScores();
					midlet.resetGame();
					Display.getDisplay(midlet).setCurrent(midlet.canvas);
					return;
				}else{
					midlet.playerName = nameField.getString();
					midlet.email = emailField.getString();
					// This summary and the later status lines are items beyond the two fields,
					// which submitOnline removes again.
					append("Name:" + midlet.playerName + "\nEmail: " + midlet.email+"\nContrystr: "+midlet.country+"\nScore: " + score + "\n");
					// The submission runs on a thread of its own, so the command handler returns at once.
					new Thread() {
						public void run() {
							submitOnline();
						}
					}.start();
				}
			}
			
			else {
				Alert alert = new Alert("ERROR");
				alert.setString("Name and email can not be null");
				alert.setType(AlertType.ERROR);
				alert.setTimeout(3000);
				Display.getDisplay(midlet).setCurrent(alert);
			}

			
		} else if (command == cancelCommand) {
			// Cancel returns to the canvas without saving the score.
			midlet.resetGame();
			Display.getDisplay(midlet).setCurrent(midlet.canvas);
		}
	}

	private void saveScores() {
		boolean isBestScore = false;
		int score = this.score;
		String name = midlet.playerName;
		// Insertion by swapping: a strictly greater carried score takes the slot and carries the
		// displaced entry down. With scores 50,40,30,20,10 and a new 35, slot 2 takes 35, 30 and
		// 20 each move down one place, and 10 drops out. A tie goes below the existing entry.
		for (int i = 0; i < 5; i++) {
			if (midlet.scores[i] < score) {
				isBestScore = true;
				int temp = midlet.scores[i];
				midlet.scores[i] = score;
				score = temp;
				String temp1 = midlet.playerNames[i];
				midlet.playerNames[i] = name;
				name = temp1;
			}
		}

		// This is the layout the midlet parses, followed by the current name, email and country
		// after %, & and $.
		scoreData = midlet.playerNames[0] + "@" + midlet.scores[0] + "/" + midlet.playerNames[1] + "*" + midlet.scores[1] + "~"
				+ midlet.playerNames[2] + "^" + midlet.scores[2] + "(" + midlet.playerNames[3] + ")" + midlet.scores[3] + "!"
				+ midlet.playerNames[4] + "#" + midlet.scores[4] + "%" + midlet.playerName + "&" + midlet.email + "$"+midlet.country+"+";
		
		ByteArrayOutputStream bstream = null;
		try {
			byte[] recordData;
			try {
				bstream = new ByteArrayOutputStream();
				DataOutputStream ostream = new DataOutputStream(bstream);
				// An encoding failure is turned into a RecordStoreException so one handler covers
				// both failures.
				ostream.writeUTF(scoreData);
				recordData = bstream.toByteArray();
				ostream.close();
			} // try to write the set of data to the record store

			catch (IOException e) {
				throw new RecordStoreException();

			}

			recordStore = RecordStore.openRecordStore("_FoosBall", true);

			// This overwrites record 1, which loadScores creates in an empty store, so the whole
			// table stays in a single record.
			recordStore.setRecord(1, recordData, 0, recordData.length);

			closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println("xxxxxxxxx");
		}

	}

	/**
	 * On success this removes the status lines after the two fields and returns to the canvas. On
	 * failure, an answer other than 200 included, it leaves the two fields and "Connection Failed"
	 * on the form. Either way the connection is closed and the score is also kept locally, once
	 * however often OK is pressed.
	 */
	private void submitOnline() {
		append("Please wait while retrieving online scores...");
		try {
			Hcon = (HttpConnection) Connector.open("http://www.game-scores.example/backend/scoresubmission.asp?game=FoosBall&name="+(midlet.playerName.replace(' ','_'))+"&score="+score+"&series=N240_320&email="+midlet.email+"&country="+midlet.country);
			int responseCode = Hcon.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + responseCode);
			}

			// Only the two text fields are kept; the summary, the wait line and any earlier
			// failure lines are dropped.
			while (this.size() > 2) {
				this.delete(this.size() - 1);
			}

			midlet.resetGame();
			Display.getDisplay(midlet).setCurrent(midlet.canvas);

		} catch (Exception ex) {
			ex.printStackTrace();
			while (this.size() > 2) {
				this.delete(this.size() - 1);
			}
			this.append("Connection Failed" + "\n");
		} finally {
			try {
				if (Hcon != null) {
					Hcon.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!saved) {
			saveScores();
			saved = true;
		}
	}

	public static void loadScores() {

		try {
			recordStore = RecordStore.openRecordStore("_FoosBall", true);

			// In an empty store the first added record gets ID 1, the ID that getRecord and
			// setRecord use. The default string holds names A to E with score 0 and an empty name,
			// email and country.
			if (recordStore.getNumRecords() == 0) {
				ByteArrayOutputStream bstream = new ByteArrayOutputStream();
				DataOutputStream ostream = new DataOutputStream(bstream);
				try {
					byte[] recordData;

					try {
						scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";												  
								
						ostream.writeUTF(scoreData);

						recordData = bstream.toByteArray(); // convert to byte array

						ostream.close();
					}

					catch (IOException e) {
						System.out.println(e);
						throw new RecordStoreException();
					}

					recordStore.addRecord(recordData, 0, recordData.length);
					
				} 

				catch (RecordStoreException e) {
					closeRecordStore();
					System.out.println(e);
				}
			} else {
				byte[] recordData = recordStore.getRecord(1);
				// try to read the settings from the record store

				if (recordData != null) {
					try {
						ByteArrayInputStream bstream = new ByteArrayInputStream(recordData);

						DataInputStream istream = new DataInputStream(bstream);
						scoreData = istream.readUTF();
						istream.close();
						// An empty stored string falls back to the same default, so the midlet's
						// parsing finds every delimiter. An IOException leaves scoreData
						// unchanged.
						if(scoreData.equals("")){
							scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
						}
					}  catch (IOException e) {
						;
					}
				}
			}
		} catch (RecordStoreException e) {
			System.out.println(e);
		}
		// This runs on success and failure alike. The inner catch may already have closed the
		// store, which does no harm because closeRecordStore sets the field to null.
		closeRecordStore();
	}

	/**
	 * Setting the field to null makes later calls no-ops; close errors are ignored.
	 */
	private static void closeRecordStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}
			recordStore = null;
		}
	}
	
}
