import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
* Reads and writes to the RMS of the phone if possible. 
*/
public class SaveManager{
	private DodgeThis game;
	/**
	 * Save layout: bytes 0 to 3 hold the score big-endian. Byte 4 holds difficulty shifted left by
	 * 2, then the sound bit (bit 1), then the vibration bit (bit 0).
	 */
	private byte buffer[] = new byte[5];
	private RecordStore store = null;
	
	public SaveManager(DodgeThis game){
		this.game = game;
	} 

	/** Returns false only if the record store does not exist */
	public boolean saveExists(String saveName)
	{
		boolean exists = true;

		try
		{
			store = RecordStore.openRecordStore( saveName, false ); //Open the RMS
		}
		catch (RecordStoreNotFoundException e)
		{	
			exists = false;
		}
		catch (Exception e)
		{	
			System.out.println("Error:" + e.toString());
		}
		finally
		{	
			try
			{
				// Throws and is ignored when no store was opened, because the store field is null
				// or still refers to an earlier store.
				store.closeRecordStore(); //Close the RMS
			}
			catch(Exception e){}
		}
		return exists;
	}

	/** Replaces an existing save with the current score and settings */
	public void resetSave(String saveName)
	{
		if(!saveExists(saveName)){return;}
		try
		{
			// Deleting first makes the new record get ID 1, which loadOrSave reads.
			RecordStore.deleteRecordStore(saveName); // Delete the old save
		}
		catch (Exception e){}

		try
		{
			store = RecordStore.openRecordStore( saveName, true ); //Open the RMS
			store.getNextRecordID();

			for ( int i = 0 ; i < 4 ; i++){
				// Most significant byte first. For example, score 300 is written as 00 00 01 2C.
				buffer[i] = (byte) ((game.score >> (24 - (i * 8)) & 0xFF )); // Store our Integer score
			}
			buffer[4] = (byte)(game.difficulty & 0xFF); // Store our Byte mode difficulty
			// Difficulty values 0 to 3 need the upper bits, and the two setting bits go below
			// them.
			buffer[4] = (byte)(buffer[4] << 1);
			buffer[4] = (byte)(buffer[4] + (game.soundOn & 0xFF)); // Store our Byte mode sound
			buffer[4] = (byte)(buffer[4] << 1);
			buffer[4] = (byte)(buffer[4] + (game.vibrationOn & 0xFF)); // Store our Byte mode vibration
			store.addRecord( buffer, 0, buffer.length ); //Add the record
		}
		catch (Exception e) 
		{	
			System.out.println("Error:" + e.toString());
		}
		finally
		{	
			try
			{
				store.closeRecordStore(); //Close the RMS
			}
			catch(Exception ee)
			{	
				System.out.println("Error:" + ee.toString());
			}
		}
	}

	/** Reads the score and settings from the save,
	 * or creates the save with the current values if there is none */
	public void loadOrSave(String saveName)
	{
		if(!saveExists(saveName)){
			try
			{
				store = RecordStore.openRecordStore( saveName, true ); //Open the RMS
				store.getNextRecordID();

				for ( int i = 0 ; i < 4 ; i++){
					buffer[i] = (byte) ((game.score >> (24 - (i * 8)) & 0xFF )); // Store our Integer score
				}
				buffer[4] = (byte)(game.difficulty & 0xFF); // Store our Byte mode difficulty
				buffer[4] = (byte)(buffer[4] << 1);
				buffer[4] = (byte)(buffer[4] + (game.soundOn & 0xFF)); // Store our Byte mode sound
				buffer[4] = (byte)(buffer[4] << 1);
				buffer[4] = (byte)(buffer[4] + (game.vibrationOn & 0xFF)); // Store our Byte mode vibration
				store.addRecord( buffer, 0, buffer.length ); //Add the record
			}
			catch (Exception e) 
			{	
				System.out.println("Error:" + e.toString());
			}
			finally
			{	
				try
				{
					store.closeRecordStore(); //Close the RMS
				}
				catch(Exception ee)
				{	
					System.out.println("Error:" + ee.toString());
				}
			}

		}else{
				try
				{	
					store = RecordStore.openRecordStore( saveName, false ); //Open the RMS
					// Reads record 1, the only record ever added to the store.
					buffer = store.getRecord(1);
					
					// The saved score replaces the current one; its four bytes are added up below.
					game.score = 0;
					for ( int i = 0 ; i < 4 ; i++){
						game.score = game.score + ((buffer[i] & 0xFF) << (24 - (i * 8))); // Retrieve our Integer score
					}
					// For example, a byte of 0x0B (1011) gives difficulty 2, sound 1 and vibration
					// 1.
					game.difficulty = (buffer[4] >> 2 & 0x3F) & 0xFF; // Retrieve our Byte mode difficulty
					game.soundOn = buffer[4] << 6 >> 7 & 0x01; // Retrieve our Byte mode sound
					game.vibrationOn = buffer[4] << 7 >> 7 & 0x01; // Retrieve our Byte mode vibration
				}
				catch (Exception e){
					System.out.println("Error:" + e.toString());
				}
				finally{
					try{
						store.closeRecordStore(); //Close the RMS
					}
					catch(Exception ee){
						System.out.println("Error:" + ee.toString());
					}
				}
		}
	}

		

}
