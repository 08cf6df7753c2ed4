/*
 * Plug-in activator that keeps its running instance in a static field and provides helpers for the
 * coverage wizards. start sets and stop clears that field, so outside that window getDefault
 * returns null and getPath returns the resource name unchanged. The static helpers turn name lists
 * and paths into workspace projects, existing directories and relative path strings, and
 * getTestDescriptions reads test-dialog contributions from the extension registry.
 */
package com.galdafen.reqcoverage;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "ttcn_requality";

    private static final String EXTENSION_NAME_NEW_TEST_DIALOGS = "com.requality.reqcoverage.newtestdialog";

    private static Activator plugin;

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault()
    {
        return plugin;
    }


    /**
     * Builds one attribute map per contribution, keyed by its id; a repeated id replaces the
     * earlier map, and an exception while reading is printed and may leave that entry partly
     * filled.
     */
    public Map<String, Map<String, String>> getTestDescriptions()
    {
        Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement[] configurationElements =
                reg.getConfigurationElementsFor(EXTENSION_NAME_NEW_TEST_DIALOGS);
        for (IConfigurationElement conf : configurationElements)
        {
            try
            {
                String id = conf.getAttribute("id");
                map.put(id, new HashMap<String, String>());
                map.get(id).put("id", id);
                map.get(id).put("name", conf.getAttribute("name"));
                map.get(id).put("title", conf.getAttribute("title"));
                map.get(id).put("extension", conf.getAttribute("extension"));
                map.get(id).put("template", conf.getAttribute("template"));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return map;
    }


    public static String getPath(String resource)
    {
        if(getDefault() == null)
            return resource;
        try
        {
            // toFileURL gives a file: URL, extracting a packed resource to disk if needed, so it
            // can become an absolute path; I/O or URI errors end in null.
            URL url = FileLocator
                .toFileURL(getDefault().getBundle().getResource(resource));
            return new File(url.toURI()).getAbsolutePath();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }

    public static List<IProject> getProjectsByNames(IProject targ,
            String[] split)
    {
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot wr = ws.getRoot();


        List<IProject> projects = new ArrayList<IProject>();
        // Empty names are skipped; the others become workspace project handles in input order.
        for (String s : split)
        {
            if (!s.equals(""))
            {
                IProject p = wr.getProject(s);
                if (p != null)
                    projects.add(p);
            }
        }
        return projects;
    }
    public static List<File> getContainersByNames(String rootPath,
            String[] split)
    {
        List<File> containers = new ArrayList<File>();
        if(rootPath == null)
          return containers;
        
        for (String s : split)
        {
            if (!s.equals(""))
            {
                // The first character of each name is dropped before it is appended under
                // rootPath, and only paths that exist on disk are kept; for example rootPath /w
                // with the entry /proj gives /w/proj.
                s = s.substring(1);
                File cn = new File(rootPath + File.separator + s);
                if(cn != null && cn.exists())
                  containers.add(cn);
            }
        }
      return containers;
    }

    /***
     * Builds the path of the target relative to the base path.
     * The result is prefixed with "0" for a relative path or "1"
     * for an absolute one when the paths share no common prefix.
     */
    public static String getRelativePath(String basePath, File target)
    {
        String s1 = basePath;
        String s2;
        try
        {
            // Canonical form resolves links and '.' or '..' so the prefix comparison sees real
            // paths; on failure the absolute path is used.
            s2 = target.getCanonicalPath();
        } catch (IOException e)
        {
            e.printStackTrace();
            s2 = target.getAbsolutePath();
        }
        
        int sim;
        for(sim = 0;sim < s1.length() && sim < s2.length() && s1.charAt(sim) == s2.charAt(sim); sim++)
        { }
        /* common prefix is zero => no relative path */
        if(sim == 0)
            return "1" + s2;
        /* if their common part does not end with file name, back to file name */
        int ls = s1.lastIndexOf(File.separator);
        // Cutting back to just after the last separator of basePath keeps a partly shared name
        // whole: base /ab and target /ac share two characters, sim becomes 1, and the result is
        // 0./../ac.
        if(ls != -1 && sim > ls)
            sim = ls + 1;

        s1 = s1.substring(sim);
        s2 = s2.substring(sim);
        
        String buf = "." + File.separator;
        int cnt = 0;
        if (!s1.equals(""))
        {
            // One .. is added for each separator left in the rest of basePath, plus one more: for
            // base /a/b/c and target /a/b/d/e the rest is c, giving 0./../d/e, while a rest of c/x
            // would give 0./../../d/e.
            while (cnt != -1)
            {
                cnt = s1.indexOf(File.separator, cnt);
                buf = buf + ".." + File.separator;
                if (cnt != -1)
                    cnt++;
            }
        }
        return "0" + buf + s2;
    }
    
}
