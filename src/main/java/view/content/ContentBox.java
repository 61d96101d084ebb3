/*
 * Builds and caches the Swing panels that show playlist content, picking a subclass by content
 * type and keying each box by a 64-bit id made from the content id and the container id. Three
 * static maps share those keys: every cached box goes in one map, and video and browser boxes also
 * go in their own maps so their native players can be looked up and released later. When another
 * container already uses the same local file, createContentBox copies the file under a name
 * prefixed with the new container id and builds the box from that copy. It then sets the content's
 * path back to the original.
 */
package view.content;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import model.Container;
import model.PlaylistRecord;
import model.Preference;
import model.contents.Content;
import model.contents.ContentType;

import org.apache.commons.io.FileUtils;

import util.PlayerUtilities;
import util.SysLogger;

public abstract class ContentBox<U extends Content> extends JPanel {
	private static final long serialVersionUID = 1L;

	Content content;
	int width;
	int height;
	/**
	 * Container the box was built for; createContentBox sets it, and it is compared by reference
	 * when checking for shared files.
	 */
	private transient Container curContainer;
	private transient long uid; // Unique ID built from content ID and container ID
	private transient PlaylistRecord curRecord;

	/*
	 * Playlist for currentContainer
	 */
	public PlaylistRecord getCurRecord() {
		return curRecord;
	}

	/*
	 * Playlist for currentContainer
	 */
	public void setCurRecord(PlaylistRecord curRecord) {
		this.curRecord = curRecord;
	}

	/*
	 * Container for currentContainer
	 */
	public Container getCurContainer() {
		return curContainer;
	}

	/*
	 * Container for currentContainer
	 */
	public void setCurContainer(Container curContainer) {
		this.curContainer = curContainer;
	}

	public ContentBox(Content c, int width, int height) {
		this.content = c;
		this.width = width;
		this.height = height;
	}

	/**
	 * Get Unique ID for ContentBox
	 * 
	 * @param cid
	 *            Content ID
	 * @param crid
	 *            Container/Playlist ID
	 * @return UID, the content ID in the upper 32 bits and the container ID in the lower
	 */
	private static long getUID(int cid, int crid) {
		// The mask stops a negative container id from sign-extending over the content bits; for
		// example cid 5 and crid 3 give (5 << 32) | 3 = 21474836483.
		return ((long) cid << 32) | (crid & 0xFFFFFFFFL);
	}

	/**
	 * Rename file path with containerId
	 */
	public static String renamePathWithContainerId(String filePath, int containerId) {
		File f = new File(filePath);
		// For example "/media/a.mp4" with container 7 gives "/media/7-_-a.mp4".
		return f.getParent() + "/" + containerId + "-_-" + f.getName();
	}

	/*
	 * One content may be used by several containers. Returns true if a cached
	 * ContentBox with the same local path belongs to a different container.
	 */
	private static boolean isContentUsedInMap(Content c, Container newContainer) {
					
			// Entries may be null because createContentBox also caches failed builds; containers
			// are compared by reference, not by id.
			for (ContentBox cb : mapContentBoxes.values()) {
				if (cb != null && cb.getContent().getLocalPath().equals(c.getLocalPath())) {
					if (cb.getCurContainer() != newContainer) {
						SysLogger.info("Find shared content: " + c + " @ " + cb.getCurContainer());
						return true;
					}
				}
			}
		
		return false;
	}

	/**
	 * <p>
	 * Create new Box for new container.
	 * <p>
	 * Change the file name by adding containerId since ContentGroup may use the
	 * same content so duplicate is possible. If new container, copy the file to
	 * a file name prefixed with `containerId`.
	 */
	public static ContentBox createContentBox(Content c, int width, int height, Container newContainer) {

		if (c == null) {
			return null;// do nothing
		}

		// These types return a fresh box on every call without using the cache, so they never get
		// a container or uid.
		switch (c.getType()) {
		case TEXT:
			return new TextBox(c, width, height);
		case TABLE:
			return new TableBox(c, width, height);
		case REALESTATE_LISTING:
			return new RealEstateListingBox(c, width, height);
		case WEATHER:
			return new WeatherBox(c, width, height);
		case COUNTDOWNTEXT:
			return new CountdownTimerBox(c, width, height);
		}

		// Without a container, the plain content id is the cache key.
		long uid = c.getId();
		if (newContainer != null) {
			uid = getUID(c.getId(), newContainer.getId());
		}
		
		// A cache hit relinks the content to the existing box and skips file copying.
		ContentBox cb = getContentBox(uid);
		if (cb != null) {
			c.setCb(cb);
			return cb;
		}

		String fileLocalPath = c.getLocalPath();

		// HTML content is never copied; a copy is made only when a container is given and another
		// container's box uses the same path.
		if (c.getType() != ContentType.HTML && newContainer != null && isContentUsedInMap(c, newContainer)) {
			// For all other contents, duplicate file
			String newFilePath = ContentBox.renamePathWithContainerId(fileLocalPath, newContainer.getId());

			try {
				File newFile = new File(newFilePath);
				// An existing copy is reused rather than copied again.
				if  (newFile.isFile()) {
					SysLogger.debug("Find copy file for " + c + " @ " + newContainer.getId());
				} else {
					FileUtils.copyFile(new File(fileLocalPath), newFile);
					SysLogger.debug("Copy file for " + c + " @ " + newContainer);
				}
			} catch (Exception e) {
				SysLogger.warn("Fail to copy content for " + c, e);
				// A failed copy returns null before anything is cached.
				return null;
			}

			c.setLocalPath(newFilePath);
		}

		switch (c.getType()) {
		case IMAGE:

			// A zero or negative size yields no box; the null is still cached unless big-image
			// loading is on.
			if (width <= 0 || height <= 0) {
				cb = null;
			} else {
				cb = new ImageBox(c, width, height);
			}
			break;
		case TEXT:
			cb = new TextBox(c, width, height);
			break;
		case VIDEO:
			VideoBox vb = null;
			// Media player preference 11 selects the Windows Media Player box; any other value
			// uses VLC.
			switch (Preference.getInstance().getMediaPlayer()) {
			case 11:
				vb = new WMPVideoBox(c, width, height);
				SysLogger.trace("new WMPVideoBox (" + uid + ") for cid: " + c.getId() + ", crid: " + (newContainer != null ? newContainer.getId() : null));
				break;
			default:
				vb = new VLCVideoBox(c, width, height);
				SysLogger.trace("new VLCVideoBox (" + uid + ") for cid: " + c.getId() + ", crid: " + (newContainer != null ? newContainer.getId() : null));
				break;
			}
			// Registering here lets getVideoBox, removeVideoBox and releaseAllBoxes find this
			// player.
			mapVideoBoxes.put(uid, vb);
			cb = vb;
			break;
		case HTML:			
			BrowserBox bb;
			
			if(Preference.getInstance().getWebBrowserType() == 1) {
				bb= new JFXBrowserBox(c, width, height); 
			}else {
				bb = new DJBrowserBox(c, width, height);
			}
			
			mapBrowserBoxes.put(uid, bb);
			SysLogger.trace("new BrowserBox (" + uid + ") for cid: " + c.getId() + ", crid: " + (newContainer != null ? newContainer.getId() : null));
			cb = bb;
			break;
		case TABLE:
			cb = new TableBox(c, width, height);
			break;
		case GIF:
			cb = new GIFBox(c, width, height);
			break;
		case REALESTATE_LISTING:
			cb = new RealEstateListingBox(c, width, height);
			break;
		case WEATHER:
			System.out.println("Inside case statement = " + c.getType());
			cb = new WeatherBox(c, width, height);
			break;
		case BROWSER:
			if(PlayerUtilities.isBrowserSupported())
				cb = new DJBrowserBox(c, width, height);
			break;
		case DIMAGE:
			if (width <= 0 || height <= 0) {
				cb = null;
			} else {
				System.out.println("We are at DIMAGE");
				cb = new DefaultImage(c, width, height);
			}
			break;
		case COUNTDOWNTEXT:
			SysLogger.info("COUNTDOWNTEXT box create again");
			break;

		default:
			break;

		}

		// Images are left out of the cache when loading from disk is enabled; every other type is
		// cached, including null results.
		if (c.getType() != ContentType.IMAGE || !Preference.getInstance().isLoadImageFromDist()) { // Don't Cache the big images
			mapContentBoxes.put(uid, cb);
		}
		c.setCb(cb);
		if (cb != null) {
			cb.setCurContainer(newContainer);
			cb.uid = uid;
		}
		// The box was built while the content pointed at the per-container copy; this puts the
		// shared content's path back.
		c.setLocalPath(fileLocalPath); // Revert back the change
		return cb;
	}

	public Content getContent() {
		return content;
	};

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void play() {
	}

	public void cleanup() {
	}

	/**
	 * All three maps use the same uid keys, so a video or browser box also appears in
	 * mapContentBoxes.
	 */
	private static Map<Long, VideoBox> mapVideoBoxes = new HashMap<Long, VideoBox>();
	private static Map<Long, BrowserBox> mapBrowserBoxes = new HashMap<Long, BrowserBox>();
	private static Map<Long, ContentBox> mapContentBoxes = new HashMap<Long, ContentBox>();

	public static void clearMap() {
		mapVideoBoxes.clear();
		mapBrowserBoxes.clear();
		mapContentBoxes.clear();
	}

	public static VideoBox getVideoBox(int cid, int crid) {
		return mapVideoBoxes.get(getUID(cid, crid));
	}

	/**
	 * The browser map is not touched here.
	 */
	public static void removeVideoBox(int cid, int crid) {
		long uid = getUID(cid, crid);
		mapVideoBoxes.remove(uid);
		mapContentBoxes.remove(uid);
	}

	public static BrowserBox getBrowserBox(int cid, int crid) {
		return mapBrowserBoxes.get(getUID(cid, crid));
	}

	public static ContentBox getContentBox(long id) {
		return mapContentBoxes.get(id);
	}

	/**
	 * Only video and browser boxes get release(); the maps keep their entries until clearMap.
	 */
	public static void releaseAllBoxes() {	
		
		for (VideoBox vb : mapVideoBoxes.values()) {
			vb.release();
		}
		
		for (BrowserBox bb : mapBrowserBoxes.values()) {
			bb.release();
		}

	}

	@Override
	public String toString() {
		return "ContentBox [uid=" + uid + ", content=" + content + ", width=" + width + ", height=" + height + "]";
	};

	
	public static void updateContentPathOnContentBox(Content content) {
		try {
			// Only the first box with a matching content id and a differing path is updated, then
			// the loop stops.
			for (long key : mapContentBoxes.keySet()) {
			  
				ContentBox contentBox=mapContentBoxes.get(key);
	
				if(contentBox != null && contentBox.getContent().getId()==content.getId() && contentBox.getContent().getLocalPath() != content.getLocalPath() ) {
					SysLogger.info("ContentBox.content Path Updated from Old Path : " + contentBox.getContent().getLocalPath()+" to new path : "+content.getLocalPath());
					contentBox.getContent().setLocalPath(content.getLocalPath());
					break;
				}
	
			}
		}catch(Exception ex) {
			SysLogger.warn("Exception in new content update updateContentPathOnContentBox() : ", ex);
		}
	}
	
}
