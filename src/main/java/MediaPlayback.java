import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Keeps the full track list plus the first audio and first video track, and plays one on a worker
 * thread. Mode 1 is audio and mode 2 is video.
 */
public final class MediaPlayback implements Runnable
{
	public MainView mainView;
	public PlayerListener listener;
	public Attachment audioTrack;
	public Attachment videoTrack;
	public ObjectList tracks;
	private int mode;

	// Player for the current clip.
	public Player player;

	// the thread playing current media.
	private Thread thread;

	// Used while this media is playing.
	public VideoControl videoControl = null;
	public VolumeControl volumeControl = null;

	/**
	 * Shared by all instances, so the last level set carries over to later clips. adjustVolume
	 * keeps it within 0..100.
	 */
	public static int volume = 50;
	
	// Display the video is shown on, created on first use.
	public GameView videoDisplay;
	
	public MediaPlayback(MainView mainView, PlayerListener listener)
	{
		this.mainView = mainView;
		this.listener = listener;
	}

	/**
	 * The expected layout is a track count followed by that many attachments. A missing,
	 * non-numeric or non-positive count leaves tracks as it was.
	 */
	public final void loadDescriptor(DelimitedReader descriptor)
	{
		if (descriptor.hasNext())
		{
			String trackString = descriptor.nextString();
			int trackCount = 0;
			try
			{
				trackCount = Integer.parseInt(trackString);
			}
			catch (Exception ex)
			{
				// Not a number: treat as no tracks.
			}
			if (trackCount > 0)
			{
				// Create the audio and video tracks list.
				tracks = new ObjectList(trackCount);
				for (int i = 0; i < trackCount; i++)
				{
					// Load the attachment information.
					Attachment track = Attachment.readAttachment(descriptor);
					// Unreadable entries are skipped, so tracks can end up shorter than
					// trackCount.
					if (track != null)
					{
						addTrack(track);
					}
				}
			}
		}
	}

	public final void loadTracks(DataMap descriptor) throws DataException
	{
		// Read each piece of audio or video listed in the descriptor.
		if (descriptor.has("media_count"))
		{
			// There is media...create a properties list for it.
			DataList mediaCount = descriptor.getList("media_count");
			int trackCount = mediaCount.size();
			if (trackCount > 0)
			{
				// Create the audio and video tracks list.
				tracks = new ObjectList(trackCount);
				for (int i = 0; i < trackCount; i++)
				{
					DataMap track = mediaCount.getMap(i);
					Attachment attachment = Attachment.fromProperties(track);
					if (attachment != null)
					{
						addTrack(attachment);
					}
				}
			}
		}
	}

	/**
	 * tracks must already be created. Later tracks of a type stay in the list but never replace
	 * the first one in its slot.
	 */
	private void addTrack(Attachment entry)
	{
		tracks.add(entry);
		if (entry.getMediaType().equals("audio"))
		{
			if (audioTrack == null)
			{
				audioTrack = entry;
			}
		}
		if (entry.getMediaType().equals("video"))
		{
			if (videoTrack == null)
			{
				videoTrack = entry;
			}
		}
	}

	public final boolean hasAudio()
	{
		return (audioTrack != null);
	}

	public final boolean hasVideo()
	{
		return (videoTrack != null);
	}

	public final void startAudio()
	{
		// mode is set before the thread starts because run reads it to pick the track. If the
		// thread can't start, the failure is swallowed and nothing plays.
		mode = 1;
		try
		{
			thread = new Thread(this);
			thread.start();
		}
		catch (Exception cex) {}
	}

	public final void startVideo()
	{
		mode = 2;
		try
		{
			thread = new Thread(this);
			thread.start();
		}
		catch (Exception cex) {}
	}

	// Just play whatever is in the current audio slot.
	private void playAudioTrack()
	{
		if (audioTrack != null)
		{
			playUrl(audioTrack.url + "");
		}
	}

	// Just play whatever is in the current video slot.
	private void playVideoTrack()
	{
		if (videoTrack != null)
		{
			playUrl(videoTrack.url + "");
		}
	}

	// play a media file at a specified location (full URL required).
	private void playUrl(String media)
	{
		// Use default volume if none currently stored.
		if (volume < 0) volume = 50;
		
		try
		{
			ScreenHost.showMessage("Getting clip ...");
			ScreenHost.setVisible(true);

			// close the player of the last clip, then create a player for the defined URL.
			if (player != null) player.close();
			player = Manager.createPlayer(media);
			player.addPlayerListener(listener);
			// Controls are only available once the player is realized, so this must come before
			// any getControl call.
			player.realize();

			// Get the video control.
			if (mode == 2)
			{
				videoControl = (VideoControl) player.getControl("VideoControl");

				// If the video control exists, set it to visible.
				if (videoControl != null)
				{
					if (videoDisplay == null)
					{
						videoDisplay = new GameView(false);
					}
					// Mode 1 is VideoControl.USE_DIRECT_VIDEO, so video is drawn onto
					// videoDisplay, which is reused across clips.
					videoControl.initDisplayMode(1, videoDisplay);
					videoControl.setVisible(true);
				}
			}

			// Get volume control and set level.
			if ((mode == 1) || (mode == 2))
			{
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				if (volumeControl != null)
				{
					volumeControl.setLevel(volume);
				}
			}

			player.start();
		}
		catch (Exception e)
		{
			String message = "\nMMList.playMedia Exception playing media: " + e.getMessage();
			String url = "\nMMList.playMedia URL: " + media;

			// write the exception to the app log as well.
			RequestQueueThread.appendLog(message);
			RequestQueueThread.appendLog(url);

			// On failure the progress screen is hidden and the player closed. Details go to both
			// the app log and the regular log.
			ScreenHost.setVisible(false);
			if (player != null) player.close();
			
			// Log the exception
			RequestQueueThread.log(message);
			RequestQueueThread.log(url);
		}
	}

	// Plays the selected track on its own thread.
	public final void run()
	{
		switch (mode)
		{
			case 1:
			playAudioTrack();
			break;
			case 2:
			playVideoTrack();
			break;
		}
	}

	// Stop current playback.
	public final void stop()
	{
		if (player != null)
		{
			// Any exception ends the sequence, so onMediaStopped is only called when both stop and
			// close succeed.
			try
			{
				player.stop();
				if (mode == 2)
				{
					if (videoControl != null)
					{
						videoControl.setVisible(false);
					}
				}
				player.close();
				mainView.onMediaStopped();
			}
			catch (Exception ex) {}
		}
	}

	// Adjust the volume up/down (true if up 10).
	public final void adjustVolume(boolean up)
	{
		// Increase or decrease volume (constrained from 0 to 100).
		if (up)
		{
			// Steps of 10, clamped to 0..100. For example, 95 raised gives 100. Without a player,
			// only the stored level changes.
			volume += 10;
			if (volume > 100)
			{
				volume = 100;
			}
		}
		else
		{
			volume -= 10;
			if (volume < 0)
			{
				volume = 0;
			}
		}
		// Ask player to change the volume.
		if (volumeControl != null)
		{
			volumeControl.setLevel(volume);
		}
	}
}
