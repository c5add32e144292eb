/*
 * Builds file transfer, upload and download tasks, and turns the SDK's file callbacks into JSON
 * events. Each create method checks its required arguments and returns null when one is null.
 * Otherwise it builds the task, keeps the newest one in a field, and returns it. A file callback
 * first settles a pending upload. The int form reports to the last task from createFileUploadTask.
 * The string form reports to the listener stored under the callback's task GUID in the static
 * uploadEventHashMap. Files from a non-zero user ID also go to registered listeners. A closed link
 * fails every upload left in that map and then drops it.
 */
package com.soltetra.evsavel.transfer;

import android.content.Context;

import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.EvsaVelErrorMsg;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 描述:文件传输类
 */
public class EvsaVelTransfer{

    private EvsaVelTransferTask transferTask;
    /**
     * Set by either createFileUploadTask overload and cleared by the int OnEvsaVelTransFile after
     * one report, so a newer task replaces an older one and only the latest gets that callback.
     */
    private EvsaVelUploadTask uploadTask;
    private EvsaVelNewUploadTask newUploadTask;
    private EvsaVelDownloadTask downloadTask;
    /**
     * Copy-on-write, so the callbacks can iterate while listeners are added or removed on another
     * thread.
     */
    private CopyOnWriteArraySet<EvsaVelFileReceivedEvent> mfileReceivedEvent;
    /**
     * Static, so all instances share it; it maps task GUIDs to upload listeners and may be null,
     * which both readers below check.
     */
    public static HashMap<String,EvsaVelFileUploadEvent> uploadEventHashMap;
    private EvsaVelFileOpt fileOpt;

    /**
     * A null option is logged, and the constructor returns before the listener set and fileOpt are
     * assigned.
     */
    public EvsaVelTransfer(EvsaVelFileOpt evsaVelFileOpt){
        if(evsaVelFileOpt==null){
            EvsaVelJournal.error("fileOpt = "+evsaVelFileOpt);
            return;
        }
        mfileReceivedEvent = new CopyOnWriteArraySet<EvsaVelFileReceivedEvent>();
        fileOpt = evsaVelFileOpt;
    }
    /**
     * 创建文件传输任务
     * @param userId 用户id
     * @param localpath 本地路径
     * @param timeint 时间间隔
     * @param onFileTransferDone 监听文件传输完成事件的回调
     * @return 返回创建的任务类对象
     */
    public EvsaVelTransferTask createFileTransferTask(int userId, String localpath, int timeint, EvsaVelFileTransferEvent onFileTransferDone) {
        // A null path or a null callback is logged and gives null, and the previous task field is
        // left unchanged.
        if(localpath==null){
            EvsaVelJournal.error("localPath = "+localpath);
            return null;
        }
        if(onFileTransferDone ==null){
            EvsaVelJournal.error("onFileTransferDone = "+onFileTransferDone);
            return null;
        }
        transferTask = new EvsaVelTransferTask(userId, localpath, timeint, onFileTransferDone);
        return transferTask;
    }
    /**
     * 创建文件上传任务
     * @param evsaVelFileUploadOpt 文件上传载体实体类
     * @param onFileUploadDone 监听文件上传完成事件的回调
     * @return 返回创建的任务类对象
     */
    public EvsaVelUploadTask createFileUploadTask(EvsaVelFileUploadOpt evsaVelFileUploadOpt, EvsaVelFileUploadEvent onFileUploadDone){
        if(evsaVelFileUploadOpt==null){
            EvsaVelJournal.error("evsaVelFileUploadOpt = "+evsaVelFileUploadOpt);
            return null;
        }
        // The path is read from the option object; a null path is rejected just like a null
        // argument in the other overload.
        String localPath = evsaVelFileUploadOpt.getLocalPath();
        if(localPath==null){
            EvsaVelJournal.error("localPath = "+localPath);
            return null;
        }
        if(onFileUploadDone ==null){
            EvsaVelJournal.error("onFileUploadDone = "+onFileUploadDone);
            return null;
        }
        uploadTask = new EvsaVelUploadTask(evsaVelFileUploadOpt,onFileUploadDone);
        return uploadTask;
    }
    /**
     * @param localPath 本地文件路径
     * @param taskType  操作方式
     * @param remoteDir 调阅目录ID
     * @param remoteFileName 远程文件名
     * @param evsaVelFileUploadEvent 文件完成的监听事件
     */
    public EvsaVelUploadTask createFileUploadTask(String localPath, int taskType, String remoteDir, String remoteFileName, final EvsaVelFileUploadEvent evsaVelFileUploadEvent){
        // Same checks as the option-based overload, but the upload fields are passed in directly.
        if(localPath==null){
            EvsaVelJournal.error("localPath = "+localPath);
            return null;
        }
        if(evsaVelFileUploadEvent ==null){
            EvsaVelJournal.error("onFileUploadDone = "+evsaVelFileUploadEvent);
            return null;
        }
        uploadTask = new EvsaVelUploadTask(localPath,taskType,remoteDir,remoteFileName,evsaVelFileUploadEvent);
        return uploadTask;
    }
    /**
     * @param context 上下文
     * @param evsaVelFileUploadOpt 文件上传载体实体类
     * @param onFileUploadDone 监听文件上传完成事件的回调
     * @return 返回创建的任务类对象
     */
    public EvsaVelNewUploadTask createNewFileUploadTask(Context context, EvsaVelFileUploadOpt evsaVelFileUploadOpt, EvsaVelFileUploadEvent onFileUploadDone){
        // Same checks as createFileUploadTask, but it builds the newer task type with a Context
        // and stores it in newUploadTask.
        if(evsaVelFileUploadOpt==null){
            EvsaVelJournal.error("evsaVelFileUploadOpt = "+evsaVelFileUploadOpt);
            return null;
        }
        String localPath = evsaVelFileUploadOpt.getLocalPath();
        if(localPath==null){
            EvsaVelJournal.error("localPath = "+localPath);
            return null;
        }
        if(onFileUploadDone ==null){
            EvsaVelJournal.error("onFileUploadDone = "+onFileUploadDone);
            return null;
        }
        newUploadTask = new EvsaVelNewUploadTask(context,evsaVelFileUploadOpt,onFileUploadDone);
        return newUploadTask;
    }
    /**
     * 创建文件下载任务
     * @param savepath 存储路径
     * @param filename 文件名
     * @param fileurl 文件URL地址
     * @param taskId 任务ID
     * @param downloadMethod 下载方法
     * @param downloadfileTypeId 下载文件类型id
     * @param onTaskStatusChangedEvent 监听文件传输任务状态的回调
     * @return 返回创建的任务类对象
     */
    public EvsaVelDownloadTask createFileDownloadTask(String savepath, String filename, String fileurl, String taskId, int downloadMethod, int downloadfileTypeId, EvsaVelTaskStatusChangedEvent onTaskStatusChangedEvent){
        // filename and taskId are not checked and may be null.
        if(onTaskStatusChangedEvent == null){
            EvsaVelJournal.error("onTaskStatusChanged = "+onTaskStatusChangedEvent);
            return null;
        }
        if(savepath==null){
            EvsaVelJournal.error("savepath = "+savepath);
            return null;
        }
        if(fileurl==null){
            EvsaVelJournal.error("fileurl = "+fileurl);
            return null;
        }
        downloadTask = new EvsaVelDownloadTask(savepath, filename, fileurl, taskId,downloadMethod,downloadfileTypeId, onTaskStatusChangedEvent);

        return downloadTask;
    }
    /**
     * 注册文件接受监听
     * @param onFileReceivedEvent
     */
    public void registerFileReceivedEvent(EvsaVelFileReceivedEvent onFileReceivedEvent){
        if(onFileReceivedEvent==null){
            EvsaVelJournal.error("fileReceived = "+onFileReceivedEvent);
            return;
        }
        mfileReceivedEvent.add(onFileReceivedEvent);
    }
    /**
     * 取消注册文件接受监听
     * @param fileReceived
     */
    public void unRegisterFileReceivedEvent(EvsaVelFileReceivedEvent fileReceived){
        if(fileReceived==null){
            EvsaVelJournal.error("fileReceived = "+fileReceived);
            return;
        }
        mfileReceivedEvent.remove(fileReceived);
    }
    /**
     * 文件传输回调函数 用于监听文件传输的创建/取消/完成的状态
     * @param dwUserId       用户ID
     * @param FileName          文件名
     * @param TempFilePath      临时文件全路径
     * @param dwFileLength      文件大小
     * @param wParam   参数
     * @param lParam        参数
     * @param dwFlags        任务编号
     */
    public void OnEvsaVelTransFile(int dwUserId, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwFlags)
    {
        // dwFlags is stored under the key dwTaskId; these five keys are the same ones the string
        // form produces.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dwUserid",dwUserId);
        jsonObject.put("FileName",FileName);
        jsonObject.put("TempFilePath",TempFilePath);
        jsonObject.put("dwFileLength",dwFileLength);
        jsonObject.put("dwTaskId",dwFlags);//任务编号
        // Any callback in this form completes the pending upload with code 0, whatever its
        // parameters, and then clears the field so it is reported only once.
        if(uploadTask!=null&&uploadTask.onFileUploadDone!=null){
            EvsaVelResult AnyResult = new EvsaVelResult(0,"上传成功");
            uploadTask.onFileUploadDone.onFileUploadDone(AnyResult,jsonObject);
            uploadTask = null;
        }
        if(mfileReceivedEvent.size()==0){
            return;
        }
        // Callbacks with user ID 0 never reach the file listeners.
        if(dwUserId!=0){
            for (EvsaVelFileReceivedEvent event : mfileReceivedEvent) {
                event.onFileReceived(jsonObject);
            }
        }
    }
    /**
     * 文件传输回调函数 用于监听文件传输的创建/取消/完成的状态
     */
    public void OnEvsaVelTransFile(String szJsonStr)
    {
        int userId=0;
        String filename=null;
        String tempFilePath=null;
        int filelength=0;
        int errorCode=0;
        int taskId = 0;
        String taskguid =null;
        // Missing keys take the opt* defaults; if parsing throws, the defaults above remain, so
        // userId stays 0 and listeners are skipped.
        try {
            JSONObject jsonObject = new JSONObject(szJsonStr);
            errorCode = jsonObject.optInt("errorcode");//错误码
            userId = jsonObject.optInt("userid");//用户id
            tempFilePath = jsonObject.optString("pathname");//文件路径
            filelength = jsonObject.optInt("length");//文件长度
            filename = jsonObject.optString("filename");//文件名
            taskId = jsonObject.optInt("taskid");//任务Id
            taskguid = jsonObject.optString("taskguid");
        }catch (Exception e){
            EvsaVelJournal.error("szJsonStr = "+szJsonStr);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dwUserid",userId);
        jsonObject.put("FileName",filename);
        jsonObject.put("TempFilePath",tempFilePath);
        jsonObject.put("dwFileLength",filelength);
        jsonObject.put("dwTaskId",taskId);//任务编号
        // taskId carries the GUID string, while dwTaskId carries the numeric task number.
        jsonObject.put("taskId",taskguid);
        if(uploadEventHashMap!=null){
            // If parsing failed, taskguid is null, and HashMap accepts a null key, so only an
            // entry stored under null would match.
            if(uploadEventHashMap.containsKey(taskguid)){
                //用于存放正在上传的对象
                EvsaVelResult result;
                if (errorCode==0){
                    result = new EvsaVelResult(errorCode,"上传成功");
                }else {
                    // A non-zero code gets its message text from EvsaVelErrorMsg; zero gets a
                    // fixed success message.
                    String msg = EvsaVelErrorMsg.getErrorMsg(errorCode);
                    result = new EvsaVelResult(errorCode,msg);
                }
                // Read before removal, and the return means a finished upload is not also sent to
                // file listeners.
                uploadEventHashMap.get(taskguid).onFileUploadDone(result,jsonObject);
                uploadEventHashMap.remove(taskguid);
                return;
            }else{
                // An empty map is dropped only when an unmatched callback finds it; after that it
                // stays null until it is assigned again.
                if(uploadEventHashMap.isEmpty()){
                    uploadEventHashMap = null;
                }
            }
        }

        if(mfileReceivedEvent.size()==0){
            return;
        }
        if(userId!=0){
            for (EvsaVelFileReceivedEvent event : mfileReceivedEvent) {
                event.onFileReceived(jsonObject);
            }
        }
    }

    /**
     * 底层返回链接关闭的消息
     * @param dwErrorCode 错误码
     */
    public void OnEvsaVelLinkCloseMessage(int dwErrorCode){
        //遍历尚未完成的任务对象
        if(uploadEventHashMap!=null){
            // Each pending upload gets a result carrying the close error code and a null JSON
            // object.
            Iterator<Map.Entry<String, EvsaVelFileUploadEvent>> iterator = uploadEventHashMap.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, EvsaVelFileUploadEvent> entry = iterator.next();
                EvsaVelFileUploadEvent onFileUploadDone = entry.getValue();
                EvsaVelResult result = new EvsaVelResult(dwErrorCode);
                onFileUploadDone.onFileUploadDone(result,null);
            }
            // Cleared all at once after the loop, rather than removed entry by entry during
            // iteration.
            uploadEventHashMap = null;
        }
    }
}
