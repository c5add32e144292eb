/*
 * Keeps one shared recording-tag session: startRecordTag records the trade number, file name and
 * start time and opens an empty insertion-ordered map, then the add methods validate their
 * options, build an EvsaVelRecordTagData stamped with its offset from the start, and pass it to
 * addRecordTag. When a new tag is added, addRecordTag rejects a task id that is already present
 * and closes the previous tag's elapse at the new tag's time. The update methods find a tag added
 * earlier and set its result and pass status, either from the caller's AnalyzeResultEvent or from
 * a built-in analyzer. completeRecordTag closes the last tag, ends the session and hands back all
 * tags in add order. Calls must follow the order start, add, optional update, complete, and every
 * caller shares the same state through getInstance.
 */
package com.soltetra.evsavel.record.recordtag;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EvsaVelRecordTag {
    // 初始化录制打点
    private static EvsaVelRecordTag evsaVelRecordTag;
    /**
     * Return codes used by the public methods: 0 on success, 400000 for bad or empty input, 400001
     * when no session is running, 400002 when an update names an unknown task id, and 400003 when
     * an add reuses a task id.
     */
    private final int RECORD_TAG_SUCCESS = 0;
    private final int RECORD_TAG_PARAMS_ERROR = 400000;
    private final int RECORD_TAG_NOT_START = 400001;
    private final int RECORD_TAG_NO_FIND_TO_UPDATE = 400002;
    private final int RECORD_TAG_TASK_ID_NOT_UNIQUE = 400003;

    // 用户初始化及开始录制后的变量
    private boolean isRecordTagging; // 是否开始录制打点数据
    /**
     * Keyed by task id; LinkedHashMap keeps add order, which completeRecordTag depends on to
     * return tags in sequence. It stays null until the first startRecordTag and is emptied, not
     * nulled, by completeRecordTag.
     */
    private Map<String, EvsaVelRecordTagData> evsaVelRecordTagOptMap; // 录制打点数据
    /**
     * Id of the most recently added tag; its elapse stays open until the next add or
     * completeRecordTag sets it.
     */
    private String lastTaskId; // 当前最后一次打点id
    /**
     * Pass-score thresholds for each face-compare task id, written by addFaceCompareTag and read
     * back by updateFaceCompareTag.
     */
    private Map<String, List<Integer>> passScoreMap;
    /**
     * Epoch milliseconds at startRecordTag; every tag timestamp is an offset from it, and
     * addRecordTag refuses to add while it is 0 or less.
     */
    private long recordStartTime = 0; // 开始录制时间
    private String tradeNo; // 开始录制后的交易流水
    private String tagFileName; // 开始录制后的电子凭证名称

    // 预期答案分隔符
    private static final String EXPECT_ANSWER_SEPARATOR = ",";

    // 打点类型
    private static final int EVSAVEL_RECORD_TAG_TYPE_FACE_CHECK = 1;
    private static final int EVSAVEL_RECORD_TAG_TYPE_FACE_COMPARE = 2;
    private static final int EVSAVEL_RECORD_TAG_TYPE_QUESTION = 3;
    private static final int EVSAVEL_RECORD_TAG_TYPE_ANSWER = 4;
    private static final int EVSAVEL_RECORD_TAG_TYPE_READ = 5;
    private static final int EVSAVEL_RECORD_TAG_TYPE_OTHER = 0;
    // 标记分析状态：0 成功 1 失败

    public static synchronized EvsaVelRecordTag getInstance() {
        if (evsaVelRecordTag == null) {
            evsaVelRecordTag = new EvsaVelRecordTag();
        }
        return evsaVelRecordTag;
    }

    /**
     * All checks run before any field is touched, so a rejected call leaves the current session as
     * it was.
     */
    public int startRecordTag(StartRecordTagOpt startRecordTagOpt) {
        if (startRecordTagOpt == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (startRecordTagOpt.getTradeNo() == null || "".equals(startRecordTagOpt.getTradeNo())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (startRecordTagOpt.getTagFileName() == null || "".equals(startRecordTagOpt.getTagFileName())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        recordStartTime = new Date().getTime();
        tagFileName = startRecordTagOpt.getTagFileName();
        tradeNo = startRecordTagOpt.getTradeNo();
        // A fresh map discards tags from an earlier session that was never completed.
        evsaVelRecordTagOptMap = new LinkedHashMap<>();
        evsaVelRecordTagOptMap.clear();
        // Thresholds from an earlier session are dropped along with its tags.
        passScoreMap = new HashMap<>();
        isRecordTagging = true;
        return RECORD_TAG_SUCCESS;
    }

    /**
     * 增加人脸校验打点，并更新上一个打点的时长
     */
    public int addFaceCheckTag(FaceCheckTagOpt faceCheckTagOpt) {
        if (faceCheckTagOpt == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCheckTagOpt.getTaskId() == null || "".equals(faceCheckTagOpt.getTaskId())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCheckTagOpt.getTitle() == null || "".equals(faceCheckTagOpt.getTitle())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCheckTagOpt.getUserData() == null || "".equals(faceCheckTagOpt.getUserData())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        // A null map means startRecordTag has never run; after completeRecordTag the map is empty
        // rather than null, so the not-started case is then reported by addRecordTag through
        // isRecordTagging.
        if (evsaVelRecordTagOptMap == null) {
            return RECORD_TAG_NOT_START;
        }
        // The parse acts only as validation: user data that the JSONObject parser rejects gives
        // the params error, and the original string is what gets stored below.
        try {
            JSONObject jsonObject = new JSONObject(faceCheckTagOpt.getUserData());
            String userData = jsonObject.toString();
        } catch (Exception ex) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        EvsaVelRecordTagData tagOpt = new EvsaVelRecordTagData();

        long currentTime = new Date().getTime();
        tagOpt.setTaskId(faceCheckTagOpt.getTaskId());
        tagOpt.setTradeNo(tradeNo);
        tagOpt.setTitle(faceCheckTagOpt.getTitle());
        tagOpt.setType(EVSAVEL_RECORD_TAG_TYPE_FACE_CHECK);
        tagOpt.setUserData(faceCheckTagOpt.getUserData());
        // Offset in milliseconds from the recording start, e.g. start 1000 and now 4500 give 3500.
        tagOpt.setTimestamp(currentTime - recordStartTime);
        // The index is the count of tags already held, taken before insertion, so the first tag
        // gets 0 and the third gets 2.
        tagOpt.setIndex(evsaVelRecordTagOptMap.size());
        tagOpt.setTagFileName(tagFileName);
        // Starts as 1, the value the analyzers use for failure, until an update supplies the real
        // status.
        tagOpt.setCheckStatus(1);
        // The return code of addRecordTag is passed back, so a duplicate task id or an unstarted
        // session reports its failure code.
        int addResult = addRecordTag(tagOpt);
        // Reports the method name to the core SDK through option 135 after the add, whatever its
        // outcome.
        EvsaVelCoreSDK.SetSDKOptionString(135, "addFaceCheckTag");
        return addResult;
    }

    /**
     * Only result and check status change on the stored tag; title and user data are required here
     * but are not copied onto it.
     */
    public int updateFaceCheckTag(FaceCheckTagOpt faceCheckTagOpt) {
        if (faceCheckTagOpt == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCheckTagOpt.getTaskId() == null
                || "".equals(faceCheckTagOpt.getTaskId())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCheckTagOpt.getTitle() == null || "".equals(faceCheckTagOpt.getTitle())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCheckTagOpt.getUserData() == null || "".equals(faceCheckTagOpt.getUserData())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (evsaVelRecordTagOptMap == null) {
            return RECORD_TAG_NOT_START;
        }
        if (!evsaVelRecordTagOptMap.containsKey(faceCheckTagOpt.getTaskId())) {
            return RECORD_TAG_NO_FIND_TO_UPDATE;
        }
        EvsaVelRecordTagData evsaVelRecordTagData = new EvsaVelRecordTagData();
        evsaVelRecordTagData.setTaskId(faceCheckTagOpt.getTaskId());
        evsaVelRecordTagData.setResult(faceCheckTagOpt.getResult());
        // 根据返回结果进行判断
        if (faceCheckTagOpt.getEvent() != null) {
            evsaVelRecordTagData.setCheckStatus(faceCheckTagOpt.getEvent().analyzeResult());
            if (faceCheckTagOpt.getEvent().replaceResult() != null) {
                evsaVelRecordTagData.setResult(faceCheckTagOpt.getEvent().replaceResult());
                EvsaVelCoreSDK.SetSDKOptionString(135, "人脸在框 替换数据" + faceCheckTagOpt.getEvent().replaceResult());
            }
        } else {
            evsaVelRecordTagData.setCheckStatus(analyzeFaceCheckResult(faceCheckTagOpt.getExpectedFaceNum(), faceCheckTagOpt.getResult()));
        }

        EvsaVelCoreSDK.SetSDKOptionString(135, "updateFaceCheckTag");
        // The code returned by updateRecordTagOpt is not used here; success is returned once the
        // checks above have passed.
        updateRecordTagOpt(evsaVelRecordTagData);
        return RECORD_TAG_SUCCESS;
    }

    /**
     * 解析人脸校验结果，1 失败 0 成功
     */
    private int analyzeFaceCheckResult(int expectedFaceNum, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Passes when the result JSON has a facenum at least the expected count, e.g.
            // {"facenum":2} with 1 expected gives 0; a missing key gives 1.
            if (jsonObject.has("facenum") && jsonObject.optInt("facenum") >= expectedFaceNum) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception ex) {

            // Any parse failure of the result counts as a failed check.
            return 1;
        }
    }

    public int addFaceCompareTag(FaceCompareTagOpt faceCompareTagOpt) {
        if (faceCompareTagOpt == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCompareTagOpt.getTaskId() == null
                || "".equals(faceCompareTagOpt.getTaskId())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCompareTagOpt.getTitle() == null || "".equals(faceCompareTagOpt.getTitle())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCompareTagOpt.getUserData() == null || "".equals(faceCompareTagOpt.getUserData())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (evsaVelRecordTagOptMap == null) {
            return RECORD_TAG_NOT_START;
        }
        try {
            JSONObject jsonObject = new JSONObject(faceCompareTagOpt.getUserData());
            String userData = jsonObject.toString();
        } catch (Exception ex) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        EvsaVelRecordTagData tagOpt = new EvsaVelRecordTagData();

        long currentTime = new Date().getTime();
        String taskId = faceCompareTagOpt.getTaskId();
        tagOpt.setTaskId(taskId);
        tagOpt.setTradeNo(tradeNo);
        tagOpt.setTitle(faceCompareTagOpt.getTitle());
        tagOpt.setType(EVSAVEL_RECORD_TAG_TYPE_FACE_COMPARE);
        tagOpt.setUserData(faceCompareTagOpt.getUserData());
        tagOpt.setTimestamp(currentTime - recordStartTime);
        // Same offset rule as the other add methods, in milliseconds from recordStartTime.
        tagOpt.setIndex(evsaVelRecordTagOptMap.size());
        tagOpt.setTagFileName(tagFileName);
        tagOpt.setCheckStatus(1);
        // The threshold is stored before addRecordTag runs, so even an add rejected for a
        // duplicate id replaces the threshold kept for that id.
        passScoreMap.put(taskId, faceCompareTagOpt.getPassScore());
        EvsaVelCoreSDK.SetSDKOptionString(135, "addFaceCompareTag");
        // The code from addRecordTag is passed back to the caller.
        return addRecordTag(tagOpt);
    }

    public int updateFaceCompareTag(FaceCompareTagOpt faceCompareTagOpt) {
        if (faceCompareTagOpt == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCompareTagOpt.getTaskId() == null
                || "".equals(faceCompareTagOpt.getTaskId())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCompareTagOpt.getTitle() == null || "".equals(faceCompareTagOpt.getTitle())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (faceCompareTagOpt.getUserData() == null || "".equals(faceCompareTagOpt.getUserData())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (evsaVelRecordTagOptMap == null) {
            return RECORD_TAG_NOT_START;
        }
        // Updates are accepted only for a task id added earlier in this session.
        if (!evsaVelRecordTagOptMap.containsKey(faceCompareTagOpt.getTaskId())) {
            return RECORD_TAG_NO_FIND_TO_UPDATE;
        }
        EvsaVelRecordTagData evsaVelRecordTagData = new EvsaVelRecordTagData();
        String taskId = faceCompareTagOpt.getTaskId();
        String result = faceCompareTagOpt.getResult();
        evsaVelRecordTagData.setTaskId(taskId);
        evsaVelRecordTagData.setResult(result);
        // 根据返回结果进行判断
        if (faceCompareTagOpt.getEvent() != null) {
            evsaVelRecordTagData.setCheckStatus(faceCompareTagOpt.getEvent().analyzeResult());
            if (faceCompareTagOpt.getEvent().replaceResult() != null) {
                evsaVelRecordTagData.setResult(faceCompareTagOpt.getEvent().replaceResult());
                EvsaVelCoreSDK.SetSDKOptionString(135, "人脸比对 替换数据" + faceCompareTagOpt.getEvent().replaceResult());
            }
        } else {
            // Uses the thresholds that addFaceCompareTag saved for this task id.
            evsaVelRecordTagData.setCheckStatus(analyzeFaceCompareResult(passScoreMap.get(taskId), result));
        }
        EvsaVelCoreSDK.SetSDKOptionString(135, "updateFaceCompareTag");
        return updateRecordTagOpt(evsaVelRecordTagData);
    }

    /**
     * 解析人脸比对结果，1 失败 0 成功
     */
    private int analyzeFaceCompareResult(List<Integer> passScores, String result) {
        try {
            // One threshold compares the single "score" field, e.g. threshold 80 with {"score":85}
            // gives 0.
            if (passScores.size() == 1 ) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("score") && jsonObject.optInt("score") >= passScores.get(0)) {
                    return 0;
                } else {
                    return 1;
                }
            }else if (passScores.size() == 2){
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("src1_score")) {
                    int src1_score = jsonObject.optInt("src1_score");
                    int src2_score = jsonObject.optInt("src2_score");
                    // 两张图都需要满足相似度
                    if (src1_score >= passScores.get(0) && src2_score >= passScores.get(1)) {
                        return 0;
                    }
                }
            }
            // Reached for any other threshold count, or when the two-threshold result lacks
            // src1_score.
            return 1;
        } catch (Exception ex) {

            // Also reached when no thresholds were stored for the id, since calling size on a null
            // list throws inside the try.
            return 1;
        }
    }

    /**
     * 录制打点中新增问题打点，自动生成任务id并设置打点时间
     */
    public int addQuestionTag(QuestionTagOpt questionTagOpt) {
        if (questionTagOpt == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (questionTagOpt.getTitle() == null || "".equals(questionTagOpt.getTitle())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (questionTagOpt.getCheckQuestion() == null || "".equals(questionTagOpt.getCheckQuestion())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (questionTagOpt.getUserData() == null || "".equals(questionTagOpt.getUserData())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (evsaVelRecordTagOptMap == null) {
            return RECORD_TAG_NOT_START;
        }
        try {
            JSONObject jsonObject = new JSONObject(questionTagOpt.getUserData());
            String userData = jsonObject.toString();
        } catch (Exception ex) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        EvsaVelRecordTagData tagOpt = new EvsaVelRecordTagData();

        // 自动生成任务id
        long currentTime = new Date().getTime();
        // The id comes from the core SDK instead of the caller; if the SDK repeats an id,
        // addRecordTag returns the not-unique code.
        tagOpt.setTaskId(getNewTaskId());
        tagOpt.setTradeNo(tradeNo);
        tagOpt.setTitle(questionTagOpt.getTitle());
        tagOpt.setType(EVSAVEL_RECORD_TAG_TYPE_QUESTION);
        tagOpt.setUserData(questionTagOpt.getUserData());
        tagOpt.setTimestamp(currentTime - recordStartTime);
        tagOpt.setIndex(evsaVelRecordTagOptMap.size());
        tagOpt.setTagFileName(tagFileName);
        tagOpt.setCheckQuestion(questionTagOpt.getCheckQuestion());
        tagOpt.setExpectAnswer(questionTagOpt.getExpectAnswer());
        // Question tags start as 0, unlike face and answer tags, which start as 1 until updated.
        tagOpt.setCheckStatus(0);
        EvsaVelCoreSDK.SetSDKOptionString(135, "addQuestionTag");
        return addRecordTag(tagOpt);
    }

    /**
     * 录制打点中新增回答打点，预期答案以分隔符拼接保存
     */
    public int addAnswerTag(AnswerTagOpt answerTagOpt) {
        if (answerTagOpt == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (answerTagOpt.getTaskId() == null
                || "".equals(answerTagOpt.getTaskId())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (answerTagOpt.getTitle() == null || "".equals(answerTagOpt.getTitle())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (answerTagOpt.getCheckQuestion() == null || "".equals(answerTagOpt.getCheckQuestion())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (answerTagOpt.getExpectAnswer() == null || answerTagOpt.getExpectAnswer().isEmpty()) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (answerTagOpt.getUserData() == null || "".equals(answerTagOpt.getUserData())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        // Unlike the other add methods, a session that was never started gives the params error
        // code here.
        if (evsaVelRecordTagOptMap == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        try {
            JSONObject jsonObject = new JSONObject(answerTagOpt.getUserData());
            String userData = jsonObject.toString();
        } catch (Exception ex) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        EvsaVelRecordTagData tagOpt = new EvsaVelRecordTagData();

        long currentTime = new Date().getTime();
        tagOpt.setTaskId(answerTagOpt.getTaskId());
        tagOpt.setTradeNo(tradeNo);
        tagOpt.setTitle(answerTagOpt.getTitle());
        tagOpt.setType(EVSAVEL_RECORD_TAG_TYPE_ANSWER);
        tagOpt.setUserData(answerTagOpt.getUserData());
        tagOpt.setTimestamp(currentTime - recordStartTime);
        tagOpt.setIndex(evsaVelRecordTagOptMap.size());
        tagOpt.setTagFileName(tagFileName);
        tagOpt.setCheckStatus(1);
        // Joins the expected answers with commas, e.g. ["yes","ok"] becomes "yes,ok"; a single
        // answer gets no separator. An answer that itself contains a comma is later split into
        // several candidates.
        int expectAnswerSize = answerTagOpt.getExpectAnswer().size();
        StringBuilder expectAnswer = new StringBuilder();
        List<String> tempExpectAnswerList = answerTagOpt.getExpectAnswer();
        for (int i = 0; i < expectAnswerSize; i++) {
            expectAnswer.append(tempExpectAnswerList.get(i));
            if (i != expectAnswerSize - 1) {
                expectAnswer.append(EXPECT_ANSWER_SEPARATOR);
            }
        }
        tagOpt.setExpectAnswer(expectAnswer.toString());
        tagOpt.setCheckQuestion(answerTagOpt.getCheckQuestion());
        EvsaVelCoreSDK.SetSDKOptionString(135, "addAnswerTag");
        return addRecordTag(tagOpt);
    }

    /**
     * Only task id and result are required; the expected answers come from the tag stored by
     * addAnswerTag.
     */
    public int updateAnswerTag(AnswerTagOpt answerTagOpt) {
        if (answerTagOpt == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (answerTagOpt.getTaskId() == null
                || "".equals(answerTagOpt.getTaskId())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (answerTagOpt.getResult() == null || "".equals(answerTagOpt.getResult())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (evsaVelRecordTagOptMap == null) {
            return RECORD_TAG_NOT_START;
        }
        if (!evsaVelRecordTagOptMap.containsKey(answerTagOpt.getTaskId())) {
            return RECORD_TAG_NO_FIND_TO_UPDATE;
        }
        EvsaVelRecordTagData evsaVelRecordTagData = new EvsaVelRecordTagData();
        String taskId = answerTagOpt.getTaskId();
        String answerResult = answerTagOpt.getResult();
        evsaVelRecordTagData.setTaskId(taskId);
        evsaVelRecordTagData.setResult(answerResult);
        // Safe to dereference because the containsKey check above guarantees the entry exists.
        String expectAnswer = evsaVelRecordTagOptMap.get(taskId).getExpectAnswer();
        // 根据返回结果进行判断
        if (answerTagOpt.getEvent() != null) {
            evsaVelRecordTagData.setCheckStatus(answerTagOpt.getEvent().analyzeResult());
            if (answerTagOpt.getEvent().replaceResult() != null) {
                evsaVelRecordTagData.setResult(answerTagOpt.getEvent().replaceResult());
                EvsaVelCoreSDK.SetSDKOptionString(135, "回答 替换数据" + answerTagOpt.getEvent().replaceResult());
            }
        } else {
            // Without an event, the answer is matched against the stored comma-joined expected
            // answers.
            evsaVelRecordTagData.setCheckStatus(analyzeAnswerResult(expectAnswer, answerResult));
        }
        EvsaVelCoreSDK.SetSDKOptionString(135, "updateAnswerTag");
        return updateRecordTagOpt(evsaVelRecordTagData);
    }

    /**
     * Returns 0 if the answer exactly matches any comma-separated expected answer, else 1. For
     * example, with "yes,ok", the answer "ok" gives 0 and "OK" gives 1, since the match is
     * case-sensitive. A null expectation or answer throws, and the catch turns that into 1.
     */
    private int analyzeAnswerResult(String expectAnswer, String answerResult) {
        try {
            List<String> expectAnswerList = Arrays.asList(expectAnswer.split(EXPECT_ANSWER_SEPARATOR));
            for (String answer : expectAnswerList) {
                // Comparing lengths first skips equals for candidates that cannot match.
                if (answerResult.length() == answer.length()) {
                    if (answer.equals(answerResult)) {
                        return 0;
                    }
                }
            }
            return 1;
        } catch (Exception ex) {

            return 1;
        }
    }

    /**
     * 录制打点中新增朗读打点，自动生成任务id并设置打点时间
     */
    public int addReadTag(ReadTagOpt readTagOpt) {
        if (readTagOpt == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (readTagOpt.getTitle() == null || "".equals(readTagOpt.getTitle())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (readTagOpt.getCheckQuestion() == null || "".equals(readTagOpt.getCheckQuestion())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (readTagOpt.getExpectAnswer() == null || "".equals(readTagOpt.getExpectAnswer())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (readTagOpt.getUserData() == null || "".equals(readTagOpt.getUserData())) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (evsaVelRecordTagOptMap == null) {
            return RECORD_TAG_NOT_START;
        }
        try {
            JSONObject jsonObject = new JSONObject(readTagOpt.getUserData());
            String userData = jsonObject.toString();
        } catch (Exception ex) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        EvsaVelRecordTagData tagOpt = new EvsaVelRecordTagData();

        // 自动生成任务id
        long currentTime = new Date().getTime();
        tagOpt.setTaskId(getNewTaskId());
        tagOpt.setTradeNo(tradeNo);
        tagOpt.setTitle(readTagOpt.getTitle());
        tagOpt.setType(EVSAVEL_RECORD_TAG_TYPE_READ);
        tagOpt.setUserData(readTagOpt.getUserData());
        tagOpt.setTimestamp(currentTime - recordStartTime);
        tagOpt.setIndex(evsaVelRecordTagOptMap.size());
        tagOpt.setTagFileName(tagFileName);
        // Read tags are added already passing, with status 0.
        tagOpt.setCheckStatus(0);
        tagOpt.setExpectAnswer(readTagOpt.getExpectAnswer());
        tagOpt.setCheckQuestion(readTagOpt.getCheckQuestion());
        // The stored result is the question text followed directly by the expected text, with no
        // separator between them.
        tagOpt.setResult(tagOpt.getCheckQuestion() + tagOpt.getExpectAnswer());
        EvsaVelCoreSDK.SetSDKOptionString(135, "addReadTag");
        return addRecordTag(tagOpt);
    }

    /**
     * 根据sdk的变量来设置唯一任务id
     */
    private String getNewTaskId() {
        // Reads string option 29 from the core SDK; the uniqueness of the id depends on what the
        // SDK returns.
        return EvsaVelCoreSDK.GetSDKOptionString(29);
    }

    /**
     * Sets elapse to the end time minus the tag's absolute start. For example, start 1000, tag
     * offset 3500 and end 6000 give elapse 1500. An unknown or null id changes nothing.
     */
    private void updateRecordTagElapse(String updateLastTaskId, long lastRecordTagEndTime) {
        if (evsaVelRecordTagOptMap.containsKey(updateLastTaskId)) {
            EvsaVelRecordTagData evsaVelRecordTagData = evsaVelRecordTagOptMap.get(updateLastTaskId);
            evsaVelRecordTagData.setElapse(lastRecordTagEndTime - (evsaVelRecordTagData.getTimestamp() + recordStartTime));
            evsaVelRecordTagOptMap.put(updateLastTaskId, evsaVelRecordTagData);
        }
    }

    /**
     * 自动设置结束打点时间以及开始打点时间
     */
    private int addRecordTag(EvsaVelRecordTagData evsaVelRecordTagData) {
        // False after completeRecordTag, so adds fail until startRecordTag runs again.
        if (!isRecordTagging) {
            return RECORD_TAG_NOT_START;
        }
        if (recordStartTime <= 0) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (evsaVelRecordTagData == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (evsaVelRecordTagOptMap == null) {
            evsaVelRecordTagOptMap = new LinkedHashMap<>();
        }
        // A task id already present is rejected, and the existing tag is left unchanged.
        if (!evsaVelRecordTagOptMap.containsKey(evsaVelRecordTagData.getTaskId())) {
            // The first tag has no predecessor whose elapse needs closing.
            if (evsaVelRecordTagOptMap.size() == 0) {
                addRecordTagOpt(evsaVelRecordTagData);
            } else {
                addNextRecordTagOpt(evsaVelRecordTagData);
            }
            return RECORD_TAG_SUCCESS;
        } else {
            return RECORD_TAG_TASK_ID_NOT_UNIQUE;
        }
    }

    /**
     * 更新上个记录的结束时间
     */
    private void addNextRecordTagOpt(EvsaVelRecordTagData evsaVelRecordTagData) {

        // The previous tag ends at the absolute start time of the new tag, so consecutive elapses
        // add up to the gaps between tags.
        updateRecordTagElapse(lastTaskId,evsaVelRecordTagData.getTimestamp() + recordStartTime);
        addRecordTagOpt(evsaVelRecordTagData);
    }

    /**
     * 增加该打点数据
     */
    private void addRecordTagOpt(EvsaVelRecordTagData evsaVelRecordTagData) {
        // Records the id in lastTaskId so the next add or completeRecordTag can close this tag.
        evsaVelRecordTagOptMap.put(evsaVelRecordTagData.getTaskId(), evsaVelRecordTagData);
        lastTaskId = evsaVelRecordTagData.getTaskId();
    }


    /**
     * 更新打点
     */
    private int updateRecordTagOpt(EvsaVelRecordTagData evsaVelRecordTagData) {
        if (!isRecordTagging) {
            return RECORD_TAG_NOT_START;
        }
        if (recordStartTime <= 0) {
            return RECORD_TAG_NOT_START;
        }
        if (evsaVelRecordTagData == null) {
            return RECORD_TAG_PARAMS_ERROR;
        }
        if (evsaVelRecordTagOptMap == null) {
            return RECORD_TAG_NOT_START;
        }

        String taskId = evsaVelRecordTagData.getTaskId();
        // 更新时需判断是否已经存在任务标记
        if (evsaVelRecordTagOptMap.containsKey(taskId)) {
            EvsaVelRecordTagData originEvsaVelRecordTagOpt = evsaVelRecordTagOptMap.get(taskId);
            originEvsaVelRecordTagOpt.setResult(evsaVelRecordTagData.getResult());
            originEvsaVelRecordTagOpt.setCheckStatus(evsaVelRecordTagData.getCheckStatus());
            evsaVelRecordTagOptMap.put(taskId, originEvsaVelRecordTagOpt);
            return RECORD_TAG_SUCCESS;
        } else {
            return RECORD_TAG_NO_FIND_TO_UPDATE;
        }
    }

    /**
     * 停止录制打点，设置最后一个打点的时长，返回全部打点数据并清空
     */
    public ArrayList<EvsaVelRecordTagData> completeRecordTag() {
        if (!isRecordTagging) {
            return new ArrayList<>();
        }
        if (evsaVelRecordTagOptMap == null) {
            return new ArrayList<>();
        }
        // With no tags added, an empty list is returned and the session stays active, because
        // isRecordTagging is not cleared on this path.
        if (!evsaVelRecordTagOptMap.containsKey(lastTaskId)) {
            return new ArrayList<>();
        }
        long currentTime = new Date().getTime();

        EvsaVelRecordTagData evsaVelRecordTagData = evsaVelRecordTagOptMap.get(lastTaskId);
        // The last tag's elapse runs until now, e.g. start 1000, offset 3500 and now 9000 give
        // 4500.
        evsaVelRecordTagData.setElapse(currentTime - evsaVelRecordTagData.getTimestamp() - recordStartTime);
        // tradeNo, recordStartTime and passScoreMap are not reset here; startRecordTag replaces
        // them.
        isRecordTagging = false;
        lastTaskId = null;
        tagFileName = null;
        if (evsaVelRecordTagOptMap != null) {
            ArrayList<EvsaVelRecordTagData> list = new ArrayList<>();
            // Iteration follows insertion order, so the list matches the order of the add calls.
            for (Map.Entry<String, EvsaVelRecordTagData> entry : evsaVelRecordTagOptMap.entrySet()){
                list.add(entry.getValue());
            }
            // The map is emptied after copying, so a second call without a new startRecordTag
            // returns an empty list.
            evsaVelRecordTagOptMap.clear();
            return list;
        } else {
            return new ArrayList<>();
        }
    }
}
