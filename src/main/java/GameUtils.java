/*
 * Static helpers for the game: one loads a bundled sound into a ready player, one draws a number
 * right-aligned from digit images, and one fetches the global top-ten table over HTTP as name and
 * score pairs. Each method catches its own exceptions and returns whatever it built so far.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameUtils {

	public static Player loadSound(String name) {

		Player sound = null;
		InputStream in = new Object().getClass().getResourceAsStream(name);
		try {
			// The MIME type is chosen from the last four characters of the name. realize and
			// prefetch acquire resources up front so a later start plays without delay. If
			// createPlayer throws, null is returned.
			if (name.substring(name.length() - 4, name.length()).equals(".mid")) {
				sound = Manager.createPlayer(in, "audio/midi");
			} else if (name.substring(name.length() - 4, name.length()).equals(".wav")) {
				sound = Manager.createPlayer(in, "audio/x-wav");
			}
			sound.realize();
			sound.prefetch();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
		return sound;
	}


	
	
	

	public static void drawNumber(Graphics g, Image[] number, int start_x, int y, int width, int score) {
		int score_bit;
		// Zero needs its own draw because the loop below breaks at once when score < 1.
		if (score == 0) {
			g.drawImage(number[0], start_x, y, Graphics.RIGHT | Graphics.TOP);
		}
		// Digit i is drawn i steps left of start_x, each step being that digit image's width plus
		// one pixel. For 305 this draws 5 at start_x, 0 one step left and 3 two steps left, then
		// stops at divisor 1000. divisor is a long because divisor * 10 reaches 10^10 at i = 9,
		// beyond the int range.
		for (int i = 0; i < 10; i++) {
			long divisor = 1;
			for (int j = 0; j < i; j++) {
				divisor *= 10;
			}
			if (score < divisor) {
				break;
			}
			if (i != 0) {
				score_bit = (int) ((score % (divisor * 10)) / divisor);
				g.drawImage(number[score_bit], start_x - (i * (number[score_bit].getWidth() + 1)), y, Graphics.RIGHT | Graphics.TOP);
			} else {
				score_bit = (int) (score % (divisor * 10));
				g.drawImage(number[score_bit], start_x - (i * (number[(int) ((score % (divisor * 10)) / divisor)].getWidth() + 1)), y,
						Graphics.RIGHT | Graphics.TOP);
			}
		}
	}// end of drawNumber
	
	
	public static String[][] fetchGlobalScores() {
		HttpConnection Hcon = null;
		InputStream is = null;
		String[][] result = null;
		try {
			result = new String[11][2];
			int responseCode = 0;
			String received_string = "";
			String url = "http://www.game-scores.example/backend/globalhighscore.asp?game=FoosBall&series=N240_320&country=southafrica&top=10";
			Hcon = (HttpConnection) Connector.open(url);

			is = Hcon.openInputStream();
			int clength = (int) Hcon.getLength(); // length of response
			responseCode = Hcon.getResponseCode(); // response code
			// An error answer holds no records, so the slots stay null.
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + responseCode);
			}

			// With a known length, at most that many bytes are read; otherwise reading runs until
			// end of stream. Each byte becomes one char.
			if (clength > 0) {
				int chunk = 0;
				for (int n = 0; n < clength && (chunk = is.read()) != -1; n++) {
					received_string += (char) chunk;
				}
			} else {
				int chunk = 0;
				while ((chunk = is.read()) != -1) {
					received_string += (char) chunk;
				}
			}
			int record_number = 0, field_number = 0;
			result[record_number][field_number] = "";

			// records are "~~"-separated pairs of fields
			for (int i = 0; i < received_string.length(); i++) {
				// Fields alternate between name and score, and the separator after the second
				// field starts a new record, so "Ann~~120~~Bob~~95" gives {Ann,120} and {Bob,95}.
				// A single '~' stays part of the text, and parsing stops once all 11 rows are
				// used.
				if (received_string.charAt(i) == '~' && i + 1 < received_string.length() && received_string.charAt(i + 1) == '~') {
					if (field_number == 1) {
						field_number = 0;
						record_number++;
						if (record_number >= result.length) {
							break;
						}
					} else {
						field_number++;
					}
					result[record_number][field_number] = "";
					i++;
				} else {
					result[record_number][field_number] += received_string.charAt(i);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				// The stream is closed whether the answer was read, refused or cut off.
				if (is != null) {
					is.close();
				}
				Hcon.close();
				System.gc();
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
		}
		return result;
	}

}
