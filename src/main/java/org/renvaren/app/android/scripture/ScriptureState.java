/*
 * A single process-wide instance holds the app's project, kept in the field library, and builds
 * its helpers lazily, so every caller shares one file helper, reader helper, drawable cache,
 * reading history and download queue. attach must run first with the application context, because
 * the other methods read the context, app and library it sets. initialize then clears earlier
 * content, parses the config from the assets, picks the displayed collections, loads the saved
 * book and the first book, and can preload chapters for the splash screen. Load failures leave a
 * message that getLastError returns.
 */
package org.renvaren.app.android.scripture;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.android.common.io.FileUtils;
import org.renvaren.app.android.scripture.audio.DownloadQueue;
import org.renvaren.app.android.scripture.reader.ReaderHelper;
import org.renvaren.app.lib.common.output.OutputTarget;
import org.renvaren.app.lib.common.resources.ResourceFile;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.ProjectUtils;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.display.DisplayMode;
import org.renvaren.app.lib.scripture.display.PanelState;
import org.renvaren.app.lib.scripture.display.SplashState;
import org.renvaren.app.lib.scripture.io.config.ConfigReader;
import org.renvaren.app.lib.scripture.io.sfm.SfmConverter;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookCollection;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.validation.ValidationResult;

public enum ScriptureState
{
  INSTANCE;
  
  private Context context;
  private ScriptureApplication app;
  private Project library;
  private org.renvaren.app.android.common.FileHelper commonHelper;
  private org.renvaren.app.android.common.CommonSettings commonSettings;
  private ReaderHelper readerHelper;
  /**
   * Holds the latest load failure message set in this class; getLastError falls back to the file
   * helper's message when this is empty.
   */
  private String configError = null;
  /**
   * Set by applyBookContent and cleared in initialize just before the first book loads;
   * refreshSplash rebuilds only while it is false.
   */
  private boolean needsRefresh = false;
  private Map<String, Drawable> drawableCache = null;
  private ReadingHistory history = null;
  private DownloadQueue downloadQueue = null;
 
  private Project getLibrary()
  {
    return library;
  }

  /**
   * Returns null when no preferences exist and an empty string when no book was saved.
   */
  private String getSavedBook()
  {
    String result = null;
    SharedPreferences settings = app.getAppPreferences();
    if (settings != null)
    {
      result = settings.getString("book", "");
    }
    return result;
  }

  /**
   * Returns -1 when the preferences are missing or no chapter was saved; getStartChapter reads any
   * negative value as unset.
   */
  private int getSavedChapter()
  {
    int result = -1;
    SharedPreferences settings = app.getAppPreferences();
    if (settings != null)
    {
      result = settings.getInt("chapter", -1);
    }
    return result;
  }

  /**
   * Searches the asset root listing; an IOException leaves the empty string, which
   * loadConfiguration reports as a missing configuration file.
   */
  private String findConfigFile()
  {
    String configPath = "";
    
    try
    {
      configPath = ProjectUtils.findConfigFile(Arrays.asList(context.getAssets().list("")));
    }
    catch (IOException e)
    {
      // Leave the result empty.
    }
    return configPath;
  }

  private AppConfig getConfig()
  {
    return library.getConfig();
  }
  
  private boolean hasExternalFiles()
  {
    return library.hasExternalFiles();
  }
  
  /**
   * On failure the validator's message replaces configError; loadConfiguration calls this after
   * setupProject.
   */
  private boolean validateLibrary()
  {
    ValidationResult result = ProjectUtils.validate(getFileHelper(), library);
    if (!result.isValid())
      configError = result.getMessage();
    
    return result.isValid();
  }
  
  /**
   * Uses the editor-folder feature value as the subfolder, or Scripture Editor when that value is
   * empty, inside the external folder.
   */
  private String getEditorFolder()
  {
    String subfolder = getConfig().getFeatures().getValue("editor-folder");
    if (StringUtils.isEmpty(subfolder))
      subfolder = "Scripture Editor";
    return getFileHelper().getExternalFolder(subfolder);
  }

  /**
   * Joins the editor folder with the base name of the book's filename; exportBook writes here, and
   * loadBook reads from here when the editor feature is on.
   */
  private String getEditorPath(Book book)
  {
    String bookPath = StringUtils.getBaseName(book.getFilename());
    return FileUtils.joinPath(getEditorFolder(), bookPath);
  }

  /**
   * Returns null if the illustrations asset folder cannot be listed; the result goes straight into
   * the splash state.
   */
  private List<String> listIllustrations()
  {
    List<String> illustrations = null;
    
    try
    {
      illustrations = Arrays.asList(context.getAssets().list("illustrations"));
    }
    catch (IOException e)
    {
      // Leave the result null.
    }
    
    return illustrations;
  }
  
  /**
   * HTML books have their linked resources inlined and are marked loaded. SFM books are read as
   * lines from external storage when the project has external files, else from an asset or file
   * path, and are then parsed into the book. Any other format, or lines that could not be read,
   * returns false.
   */
  private boolean loadBookContent(Context context, Book book)
  {
    boolean loaded = false;

    switch (book.getFormat())
    {
      case HTML:
      {
        inlineResources(book);
        book.setLoaded();
        loaded = true;
        break;
      }
      
      case SFM:
      {
        String bookPath = getBooksPath(book.getFilename());
        List<String> lines = null;
        if (hasExternalFiles())
        {
          lines = getFileHelper().readExternalLines(bookPath);
        }
        else
        {
          boolean isAsset = org.renvaren.app.android.common.FileHelper.isAssetPath(bookPath);
          lines = getFileHelper().readLines(bookPath, isAsset);
        }
        
        if (lines != null)
        {
          SfmConverter bookLoader = new SfmConverter(library.getConfig().getSfmOptions());
          bookLoader.readBook(lines, book);
          loaded = true;
        }
        break;
      }
    }
    
    return loaded;
  }
  
  private void inlineResources(Book book)
  {
    if (book.hasLinkedFiles())
    {
      for (ResourceFile link : book.getLinkedFiles())
      {
        // A full path, when the link has one, wins over the bare filename.
        String resPath = link.hasFullPath() ? link.getFullPath() : link.getFilename();
        // Only CSS, JavaScript and HTML links get content; other types are left as they are. A
        // failed read stores null as the content.
        switch (link.getType())
        {
          case CSS:
          case JAVASCRIPT:
          case HTML:
          {
            String content;
            if (hasExternalFiles())
            {
              content = getFileHelper().readExternalText(resPath);
            }
            else
            {
              boolean isAsset = org.renvaren.app.android.common.FileHelper.isAssetPath(resPath);
              StringBuilder text = getFileHelper().readText(resPath, isAsset);
              content = text != null ? text.toString() : null;
            }
            link.setContent(content);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Adds to the displayed collections so at least one pane shows, and two when the layout is not
   * single pane and a second collection exists. Example: with three collections, none displayed,
   * and a two-pane layout, collection 0 is added and then collection 1.
   */
  private void ensureVisiblePanes()
  {
    List<BookCollection> visibleCollections = getLibrary().getDisplayedCollections();
    int bookCollectionCount = getLibrary().getBookCollections().size();
    if (visibleCollections.isEmpty() && bookCollectionCount > 0)
      visibleCollections.add(getLibrary().getBookCollections().get(0));
    if (getLibrary().getConfig().getLayoutMode() != DisplayMode.SINGLE_PANE
        && visibleCollections.size() < 2 && bookCollectionCount > 1)
        visibleCollections.add(getLibrary().getBookCollections().get(1));
  }

  /**
   * sectionIdx counts the introduction, when present, as section 0, so chapters shift by one.
   * Example: with an introduction, index 0 gives -1 and returns null, and index 3 returns the
   * chapter at list index 2. Out-of-range indexes also return null.
   */
  private Chapter getSectionAt(Book currentBook, int sectionIdx)
  {
    Chapter section = null;
    List<Chapter> sections = getLibrary().getChapters(currentBook);
    int offset = currentBook.hasIntroduction() ? 1 : 0;
    int selectedIdx = sectionIdx - offset;
    if (selectedIdx >= 0 && selectedIdx < sections.size())
    {
      section = sections.get(selectedIdx);
    }
    return section;
  }

  /**
   * With a start chapter above zero, this prepares that chapter, then the next, then the previous,
   * in that order, and skips any the book lacks. Example: start chapter 5 loads 5, 6 and 4; start
   * chapter 1 loads 1 and 2. Without a positive start chapter it takes the first one or two
   * entries of the chapter list.
   */
  private void loadSections(SplashState panelState, Book currentBook)
  {
    if (!currentBook.getChapters().isEmpty())
    {
      int currentChapter = getStartChapter(currentBook);
      if (currentChapter > 0)
      {
        Chapter current = currentBook.getChapter(currentChapter);
        if (current != null)
        {
          addSection(panelState, currentBook, current);
        }
        
        Chapter next = currentBook.getChapter(currentChapter + 1);
        if (next != null)
        {
          addSection(panelState, currentBook, next);
        }
        
        if (currentChapter > 1)
        {
          currentChapter--;
          Chapter previous = currentBook.getChapter(currentChapter);
          if (previous != null)
          {
            addSection(panelState, currentBook, previous);
          }
        }
      }
      else // no chapter information
      {
        Chapter section0 = currentBook.getChapters().get(0);
        addSection(panelState, currentBook, section0);
        if (currentBook.getChapters().size() > 1)
        {
          int lastSectionIdx = 1;
          Chapter lastSection = currentBook.getChapters().get(lastSectionIdx);
          addSection(panelState, currentBook, lastSection);
        }
      }
    }
  }

  /**
   * The reader helper prepares the chapter before it is added to the splash state.
   */
  private void addSection(SplashState panelState, Book currentBook, Chapter current)
  {
    getReaderHelper().prepareChapter(currentBook, current);
    panelState.addChapter(currentBook, current);
  }
  
  /**
   * Precedence: the book's own current chapter, then the saved chapter, then the config's start
   * chapter when the saved value is negative; -1 means none was saved.
   */
  public int getStartChapter(Book book)
  {
    int chapterNum = 0;

    // Determine chapter of the given book, if any.
    if (Book.hasCurrentChapter(book))
    {
      chapterNum = book.getCurrentChapter();
    }
    else // Use saved or specified chapter.
    {
      chapterNum = getSavedChapter();
      // fallback to settings default
      if (chapterNum < 0)
      {
        chapterNum = getConfig().getStartChapter();
      }
    }
    return chapterNum;
  }

  public String getBooksPath(String bookPath)
  {
    return FileUtils.getFilePath(this.context, bookPath, "books");
  }
  
  /**
   * pageIndex is an absolute section index, not a step. In right-to-left layouts it is mirrored,
   * e.g. with 10 sections index 2 becomes 7. With book swipe it spans the whole collection;
   * otherwise it spans only the current book, counting its introduction.
   */
  public void moveSelection(int pageIndex)
  {
    // Example with book swipe: if getSectionIndex returns 12 for the book and the target section
    // is 14, chapterIdx is 2, which getSectionAt turns into the chapter at list index 1 when the
    // book has an introduction.
    if (getConfig().hasFeature("book-swipe-between-books"))
    {
      BookCollection selectedCollection = getLibrary().getBookCollection(getLibrary().getCurrentBook());
      int totalSections = selectedCollection.getSectionCount();
      int sectionIdx = pageIndex;
      if (getConfig().isRightToLeft())
        sectionIdx = totalSections - sectionIdx - 1;
      Book book = selectedCollection.getBookAtSection(sectionIdx);
      if (book != null)
      {
        // The book is loaded before it becomes current, so its content is in place first.
        ensureLoaded(book);
        getLibrary().setCurrentBook(book);

        int bookIdx = selectedCollection.getSectionIndex(book);
        int chapterIdx = sectionIdx - bookIdx; // relative to book
        Chapter chapter = getSectionAt(book, chapterIdx);
        getLibrary().setCurrentChapter(chapter);
      }
    }
    else // move between sections of this book
    {
      Book book = getLibrary().getCurrentBook();
      List<Chapter> chapters = getLibrary().getChapters(book);
      int totalSections = chapters.size();
      // The introduction adds one section, so 10 chapters plus an introduction give 11 sections.
      if (book.hasIntroduction())
        totalSections++;
      int sectionIdx = pageIndex;
      if (getConfig().isRightToLeft())
        sectionIdx = totalSections - sectionIdx - 1;
      Chapter chapter = getSectionAt(book, sectionIdx);
      getLibrary().setCurrentChapter(chapter);
    }
    // Resets the current verse to empty after every move, in either branch.
    getLibrary().setCurrentVerseId("");
  }


  /**
   * Must run before the other methods. context must be the ScriptureApplication, or the cast
   * throws ClassCastException. The file helper is dropped so the next getFileHelper call builds
   * one for this library.
   */
  public void attach(Context context)
  {
    this.context = context;
    app = (ScriptureApplication)this.context;
    library = this.app.getProject();
    commonHelper = null;
  }

  /**
   * Lets ProjectUtils fill the splash state from the book, then sets needsRefresh, which stops
   * refreshSplash from rebuilding.
   */
  public void applyBookContent(Book book, SplashState panelState)
  {
    ProjectUtils.prepareBook(book, panelState);
    needsRefresh = true;
  }

  public boolean initialize()
  {
    boolean loaded = true;
    
    // Clears earlier content so that a repeated initialize starts from an empty project.
    if (library.hasContent())
      library.clear();
    
    loaded = loadConfiguration();
    
    // Runs whether or not the config loaded.
    ensureVisiblePanes();

    Book startBook = null; 
    if (loaded)
    {
      startBook = getCurrentBook();
      if (startBook != null)
      {
        loaded = loadBook(startBook);
      }
      else
      {
        loaded = false;
        // A null saved-book lookup fails the whole start-up with this message.
        configError = "No book found";
      }
    }
    
    Book firstBook = null;
    if (loaded)
    {
      firstBook = library.getBookCollection().getFirstBook();
      if (firstBook != null)
      {
        // Clearing the flag here lets refreshSplash rebuild later, unless the splash preload below
        // sets it again.
        needsRefresh = false;
        loaded = loadBook(firstBook);
      }
    }
    
    // completeLoading runs only after the config, the start book and the first book have all
    // loaded.
    if (loaded)
      getConfig().completeLoading();

    // Preload chapters of the start book for the splash screen.
    if (loaded && getConfig().hasFeature("splash-screen"))
    {
      SplashState splashState = createSplashScreen();
      applyBookContent(firstBook, splashState);
      // The splash state is first filled from the first book and then gets the start book's
      // chapters around its start chapter.
      loadSections(splashState, startBook);
    }
    
    return loaded;
  }


  /**
   * Looks up the saved book name; initialize treats a null result as No book found.
   */
  public Book getCurrentBook()
  {
    String lastBook = getSavedBook();
    return ProjectUtils.findBook(library, lastBook);
  }
  
  /**
   * Loads only books not yet loaded; the result of the load is not reported to the caller.
   */
  public void ensureLoaded(Book book)
  {
    if (!book.isLoaded())
      loadBook(book);
  }

  public SplashState createSplashScreen()
  {
    SplashState result = new SplashState(library, OutputTarget.APP);
    result.setIllustrations(listIllustrations());
    return result;
  }

  /**
   * An editor copy is preferred when the editor feature is on and that file exists; otherwise the
   * bundled content is loaded. A null book returns false.
   */
  public boolean loadBook(Book book)
  {
    boolean loaded = false;
    
    if (book != null)
    {
      if (getConfig().hasFeature("editor"))
      {
        String bookPath = getEditorPath(book);
        if (FileUtils.exists(bookPath))
        {
          loaded = ProjectUtils.loadBookFromFile(bookPath, book, library);
        }
      }
      
      if (!loaded)
        loaded = loadBookContent(context, book);

      // The loop starts at index 1, leaving collection 0 as the one already loaded. Each parallel
      // load overwrites loaded, so the returned flag reflects the last parallel book found.
      if (loaded && getConfig().getLayoutMode() != DisplayMode.SINGLE_PANE)
      {
        // Load corresponding books of additional book collections.
        String bookId = book.getId();
        for (int i = 1; i < library.getBookCollections().size(); i++)
        {
          BookCollection parallelCollection = library.getBookCollections().get(i);
          Book parallelBook = parallelCollection.getBook(bookId);
          if (parallelBook != null)
          {
            loaded = loadBookContent(context, parallelBook);
          }
        }
      }
    }

    return loaded;
  }
  
  public PanelState createPanelState()
  {
    return new PanelState(library, OutputTarget.APP);
  }

  /**
   * Writes the book as SFM lines to its editor path, creating the editor folder first; loadBook
   * prefers that file while the editor feature is on. Returns true once writeLines returns.
   */
  public boolean exportBook(Book book)
  {
    String bookPath = getEditorPath(book);

    // Save changes.
    SfmConverter bookWriter = new SfmConverter(getConfig().getSfmOptions());
    List<String> lines = bookWriter.writeBook(book);

    // Ensure editor folder.
    String editorFolder = getEditorFolder();
    FileUtils.ensureFolder(editorFolder);

    // Write the lines to the editor file.
    FileUtils.writeLines(lines, bookPath);
    return true;
  }
  
  /**
   * Rebuilds the splash from the first book only while needsRefresh is false, and a null library
   * or collection skips it. The rebuild sets the flag, so later calls do nothing until initialize
   * clears it.
   */
  public void refreshSplash() {
    if (!needsRefresh) {
      BookCollection firstBookCollection = null;
      if (library != null) {
        firstBookCollection = library.getBookCollection();
      }
      if (firstBookCollection != null) {
        Book firstBook = firstBookCollection.getFirstBook();
        if (firstBook != null) {
          SplashState splashState = createSplashScreen();
          applyBookContent(firstBook, splashState);
        }
      }
    }
  }

  /**
   * Returns true only when a config file was found, read and parsed without an IOException. If the
   * file cannot be read, nothing is recorded here and getLastError falls back to the file helper's
   * message.
   */
  public boolean loadConfiguration()
  {
    boolean loaded = false;
    ConfigReader configParser = new ConfigReader();
    configParser.setProject(library);
    configParser.setAndroidVersion(Build.VERSION.RELEASE);
    String filePath = findConfigFile();
    if (StringUtils.isEmpty(filePath))
    {
      configError = "Configuration file not found";
    }
    else
    {
      boolean isAsset = org.renvaren.app.android.common.FileHelper.isAssetPath(filePath);
      StringBuilder content = getFileHelper().readText(filePath, isAsset);
      if (content != null)
      {
        try
        {
          // The text is turned back into UTF-8 bytes because the parser reads from a stream.
          InputStream is = new ByteArrayInputStream(content.toString().getBytes("UTF-8"));
        
          try
          {
            configParser.parse(is);
            configParser.complete();
          } finally {
            // The stream is closed even when parsing throws.
            is.close();
          }
          
          loaded = true;
        }
        catch (IOException e)
        {
          // Only an IOException leaves loaded false; the setup steps below still run.
          configError = "Could not process file: " + filePath;
          
        }
        
        // File helper setup, analytics start, project setup and validation run whenever the file
        // was read, even after a parse error.
        getFileHelper().init(library);
        if (library.getConfig().getAnalyticsConfig().isEnabled())
        {
          // Analytics starts with the configured tracking ID, and only when the config enables it.
          String trackingId = library.getConfig().getAnalyticsConfig().getTrackingId();
          app.getAnalytics().start(trackingId);
        }

        ProjectUtils.setupProject(library);
        validateLibrary();
      }
    }
    
    return loaded;
  }
  
  /**
   * When no message was recorded here, the file helper's message is taken and kept in configError.
   */
  public String getLastError()
  {
    if (StringUtils.isEmpty(configError))
      configError = getFileHelper().getErrorMessage();
    return configError;
  }
  
  public org.renvaren.app.android.common.FileHelper getFileHelper()
  {
    // Built on first use; attach resets it to null so it is rebuilt for the new library.
    if (commonHelper == null)
      commonHelper = new org.renvaren.app.android.common.FileHelper(context, library);
    return commonHelper;
  }

  public ReaderHelper getReaderHelper()
  {
    // Built once on first use from the current context, library and file helper; nothing here
    // resets it.
    if (readerHelper == null)
      readerHelper = new ReaderHelper(context, library, getFileHelper());
    return readerHelper;
  }

  public org.renvaren.app.android.common.CommonSettings getCommonSettings()
  {
    // Created on first use from the stored context.
    if (commonSettings == null)
      commonSettings = new org.renvaren.app.android.common.CommonSettings(context);
    return commonSettings;
  }

  public Map<String, Drawable> getDrawableCache()
  {
    if (drawableCache == null)
      drawableCache = new HashMap<>();
    return drawableCache;
  }

  /**
   * The chapters opened in this process.
   */
  public ReadingHistory getHistory()
  {
    // Created on first use and kept by the singleton afterwards.
    if (history == null)
      history = new ReadingHistory();
    return history;
  }

  /**
   * The queue of whole-book audio downloads.
   */
  public DownloadQueue getDownloadQueue()
  {
    // Created on first use and kept by the singleton afterwards.
    if (downloadQueue == null)
      downloadQueue = new DownloadQueue();
    return downloadQueue;
  }
}
